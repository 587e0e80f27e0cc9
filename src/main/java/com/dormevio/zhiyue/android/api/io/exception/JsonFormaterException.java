/*
 * Checked exception raised when JSON writing fails, keeping the underlying cause.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {
	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}
}
