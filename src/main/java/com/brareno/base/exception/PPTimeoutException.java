package com.brareno.base.exception;

/** A request got no answer in time. */
public class PPTimeoutException extends PPException {
	private static final long serialVersionUID = 1L;

	public PPTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
