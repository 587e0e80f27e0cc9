package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.List;

public class ClipMetaList {
    List<ClipMeta> items;

    public ClipMetaList() {
    }

    public ClipMetaList(List<ClipMeta> items) {
        this.items = items;
    }

    public List<ClipMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public ClipMeta get(int idx) {
        return items.get(idx);
    }

    public List<ClipMeta> getShopClips() {
        List<ClipMeta> ret = new ArrayList<>();
        for (ClipMeta c : getItems()) {
            if (c != null && c.isShop())
                ret.add(c);
        }
        return ret;
    }

    public ClipMeta getClip(String clipId) {
        for (ClipMeta c : getItems()) {
            if (c != null && clipId != null && clipId.equals(c.getId()))
                return c;
        }
        return null;
    }

    public String getClipName(String clipId) {
        ClipMeta c = getClip(clipId);
        return c == null ? "" : c.getName();
    }

    public String getTagName(String clipId, String tagId) {
        ClipMeta c = getClip(clipId);
        ClipMeta.Tag t = c == null ? null : c.getTag(tagId);
        return t == null ? "" : t.getName();
    }
}
