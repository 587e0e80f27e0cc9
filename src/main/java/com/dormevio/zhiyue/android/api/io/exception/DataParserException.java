/*
 * Checked exception for reply or request data that cannot be converted to or from JSON.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class DataParserException extends Exception {
	public DataParserException(String message) {
		super(message);
	}

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
