/*
 * Base for drafts, each of which gives a name, a clip tag name and a DraftType.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public abstract class Draft {
    public enum UploadStat {
        WAITING
    }

    public enum DraftType {
        text_comment
    }

    public abstract String name();

    public abstract String clipTagName();

    public abstract DraftType type();
}
