package com.tencent.tauth;

/** Stand-in for the QQ sign-in SDK's UiError. */
public class UiError {
    /**
     * The SDK's UiError also carries errorCode and errorDetail.
     */
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
