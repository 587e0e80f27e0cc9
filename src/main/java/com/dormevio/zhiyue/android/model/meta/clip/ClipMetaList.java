/*
 * A list of clips, with lookups that return names by clip id, or by clip id and tag id together.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.List;

public class ClipMetaList {
    List<ClipMeta> items;

    public List<ClipMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public ClipMeta getClip(String clipId) {
        for (ClipMeta c : getItems()) {
            // The first match wins; a null clipId or a null entry never matches.
            if (c != null && clipId != null && clipId.equals(c.getId()))
                return c;
        }
        return null;
    }

    public String getClipName(String clipId) {
        ClipMeta c = getClip(clipId);
        // A missing clip or tag gives an empty string rather than null, though a clip that is
        // found may itself have a null name.
        return c == null ? "" : c.getName();
    }

    public String getTagName(String clipId, String tagId) {
        ClipMeta c = getClip(clipId);
        ClipMeta.Tag t = c == null ? null : c.getTag(tagId);
        return t == null ? "" : t.getName();
    }
}
