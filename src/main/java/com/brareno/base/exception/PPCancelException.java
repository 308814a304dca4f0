/*
 * Fixed-message PPException that PPCallbackManager reports when a result carries no PPException.
 */
package com.brareno.base.exception;

/** The user cancelled. */
public class PPCancelException extends PPException {
	private static final long serialVersionUID = 1L;

	public PPCancelException() {
		super("Canceled");
	}
}
