package com.dormevio.zhiyue.android.model.meta.card;

public class CardLink {
    public enum ShowType {
        Normal, Image, Grid, Shop
    }

    String id;
    String title;
    ShowType showType;

    public CardLink() {
    }

    public CardLink(String id, String title, ShowType showType) {
        this.id = id;
        this.title = title;
        this.showType = showType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ShowType getShowType() {
        return showType;
    }
}
