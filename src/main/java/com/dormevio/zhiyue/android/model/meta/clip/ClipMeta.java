/*
 * A clip with an id, a name, a shop flag and tags. It is serializable together with its nested
 * Tag, and getTag finds a tag by id.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目; shop 为 true 的栏目用于商铺
 */
public class ClipMeta implements Serializable {
    public static class Tag implements Serializable {
        String id;
        String name;

        public Tag() {
        }

        public Tag(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    String id;
    String name;
    boolean shop;
    List<Tag> tags;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isShop() {
        return shop;
    }

    public List<Tag> getTags() {
        // Replaces a null tag list with an empty one on first use, so callers can iterate without
        // a null check. The empty list is stored and returned on each call.
        if (tags == null)
            tags = new ArrayList<>(0);
        return tags;
    }

    public Tag getTag(String tagId) {
        for (Tag t : getTags()) {
            // Null entries are skipped and a null tagId matches nothing; the first tag with an
            // equal id wins.
            if (t != null && tagId != null && tagId.equals(t.getId()))
                return t;
        }
        return null;
    }
}
