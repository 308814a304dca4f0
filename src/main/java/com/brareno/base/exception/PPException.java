package com.brareno.base.exception;

/**
 * The failure every platform callback receives. Serializable, as it travels in an Intent extra.
 */
public class PPException extends Exception {
	private static final long serialVersionUID = 1L;

	public PPException(String message) {
		super(message);
	}

	public PPException(String message, Throwable cause) {
		super(message, cause);
	}
}
