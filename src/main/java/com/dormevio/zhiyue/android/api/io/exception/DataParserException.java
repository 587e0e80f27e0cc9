package com.dormevio.zhiyue.android.api.io.exception;

public class DataParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParserException(String message) {
		super(message);
	}

	public DataParserException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
