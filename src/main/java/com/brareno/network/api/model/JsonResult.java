package com.brareno.network.api.model;

/**
 * The platform server's answer to every request: {"result": true|false, "message": "...",
 * "data": ...}. The data is what the caller asked for; a false result carries the reason in the
 * message.
 */
public class JsonResult<T> {
	private boolean result;
	private String message;
	private T data;

	public boolean isResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
