package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

public class ImagePostResult {
    final ImageDraftImpl imageDraft;
    final ActionMessage actionMessage;

    public ImagePostResult(ImageDraftImpl imageDraft, ActionMessage actionMessage) {
        this.imageDraft = imageDraft;
        this.actionMessage = actionMessage;
    }

    public ImageDraftImpl getImageDraft() {
        return imageDraft;
    }

    public ActionMessage getActionMessage() {
        return actionMessage;
    }

    public String getImageId() {
        return actionMessage != null && actionMessage.getCode() == 0 ? actionMessage.getMessage() : null;
    }
}
