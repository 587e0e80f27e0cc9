package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonFormaterException(String message) {
		super(message);
	}

	public JsonFormaterException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}
}
