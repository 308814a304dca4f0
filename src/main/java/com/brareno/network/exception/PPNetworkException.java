package com.brareno.network.exception;

import com.brareno.base.exception.PPException;

/** A request failed on the way, or the server answered with a failed result. */
public class PPNetworkException extends PPException {
	private static final long serialVersionUID = 1L;

	public PPNetworkException(String message) {
		super(message);
	}

	public PPNetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
