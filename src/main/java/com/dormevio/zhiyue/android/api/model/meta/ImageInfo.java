package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * Serializable, so it can travel as an Intent or Bundle extra.
 */
public class ImageInfo implements Serializable {
    String imageId;

    public String getImageId() {
        return imageId;
    }
}
