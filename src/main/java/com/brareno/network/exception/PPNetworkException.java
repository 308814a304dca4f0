package com.brareno.network.exception;

import com.brareno.base.exception.PPException;

/** A request failed on the way: no connection, a failed read or an answer that is not the expected JSON. */
public class PPNetworkException extends PPException {
	private static final long serialVersionUID = 1L;

	public PPNetworkException(String message) {
		super(message);
	}

	public PPNetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
