/*
 * Generic server reply with a numeric code and a message; send also reads it from error bodies to
 * report the server's text.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ActionMessage {
    /**
     * Code value that marks success.
     */
    public static final int CODE_OK = 0;

    int code;
    String message;

    public ActionMessage() {
    }

    public ActionMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
