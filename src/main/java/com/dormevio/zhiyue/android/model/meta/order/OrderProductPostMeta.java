/*
 * One product entry for a batch create: image id, name, description and price, with the local
 * image kept alongside.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 批量创建商品时提交的一项; image 是尚未上传的本地图片
 */
public class OrderProductPostMeta {
    String imageId;
    String name;
    String desc;
    String price;
    /**
     * Jackson skips this field when serializing, so the image itself is left out of the written
     * JSON and only imageId refers to it.
     */
    @JsonIgnore
    ImageDraftImpl image;

    public OrderProductPostMeta(ImageDraftImpl image, String imageId, String name, String desc, String price) {
        this.image = image;
        this.imageId = imageId;
        this.name = name;
        this.desc = desc;
        this.price = price;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public ImageDraftImpl getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
