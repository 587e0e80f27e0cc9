/*
 * Minimal article value holding an item id and a title, both set in the constructor and read
 * through getters.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class Article {
    String itemId;
    String title;

    public Article(String itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
