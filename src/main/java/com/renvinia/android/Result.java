package com.renvinia.android;

/**
 * The outcome of a server operation: whether it failed, the server's response code and its
 * message.
 */
public class Result {
	private final boolean isError;
	private final int code;
	private final String message;

	public Result(boolean isError, int code, String message) {
		this.isError = isError;
		this.code = code;
		this.message = message;
	}

	public boolean isError() {
		return isError;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
