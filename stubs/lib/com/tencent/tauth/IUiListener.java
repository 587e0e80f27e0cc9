package com.tencent.tauth;

/** Stand-in for the QQ sign-in SDK's IUiListener (see Tencent). */
public interface IUiListener {
    /**
     * The SDK's IUiListener also has onCancel(), which this stub lacks.
     */
    void onComplete(Object response);

    void onError(UiError error);
}
