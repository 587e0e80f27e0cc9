package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * 待上传的草稿
 */
public abstract class Draft implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum UploadStat {
        WAITING, UPLOADING, FAILED, SUCCESS
    }

    public enum DraftType {
        text_comment
    }

    long postTime;
    UploadStat uploadStat;

    public Draft() {
    }

    public Draft(long postTime, UploadStat uploadStat) {
        this.postTime = postTime;
        this.uploadStat = uploadStat;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public UploadStat getUploadStat() {
        return uploadStat;
    }

    public void setUploadStat(UploadStat uploadStat) {
        this.uploadStat = uploadStat;
    }

    public abstract String name();

    public abstract String clipTagName();

    public abstract DraftType type();
}
