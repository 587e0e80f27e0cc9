/*
 * Serializable image reference that is either a local file path or a server image id; the local
 * flag says which.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;

/**
 * 一张图片: local 为 true 时 path 是本地文件路径, 否则 path 是服务端图片 id
 */
public class ImageDraftImpl implements Serializable {
    String path;
    boolean local;

    public ImageDraftImpl() {
    }

    public ImageDraftImpl(String path, boolean local) {
        this.path = path;
        this.local = local;
    }

    public ImageDraftImpl(ImageInfo imageInfo) {
        // Images built from ImageInfo always count as remote, with path set to the image id.
        this.path = imageInfo.getImageId();
        this.local = false;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLocal() {
        return local;
    }
}
