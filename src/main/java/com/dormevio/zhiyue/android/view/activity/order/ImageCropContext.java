/*
 * Holds the progress of cropping a list of images one at a time: the position reached, which
 * images were cancelled, the image in work and an output file name. It has only plain fields with
 * getters and setters, so it can be written out and read back field by field.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

/**
 * 逐张裁剪图片时的进度，可写成 JSON 保存在 onSaveInstanceState 中
 */
public class ImageCropContext {

    /**
     * Position in the image list of the image being cropped.
     */
    int index;
    // 每张图片是否取消了裁剪: 1 取消
    int[] canceledList;
    ImageDraftImpl curImage;
    String cropedFileName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int[] getCanceledList() {
        return canceledList;
    }

    public void setCanceledList(int[] canceledList) {
        this.canceledList = canceledList;
    }

    /**
     * A null array or an index outside it is ignored without error, so callers must set the array
     * with setCanceledList(int[]) first.
     */
    public void setCanceledList(int index, int value) {
        if (canceledList != null && index >= 0 && index < canceledList.length) {
            canceledList[index] = value;
        }
    }

    public ImageDraftImpl getCurImage() {
        return curImage;
    }

    public void setCurImage(ImageDraftImpl curImage) {
        this.curImage = curImage;
    }

    public String getCropedFileName() {
        return cropedFileName;
    }

    public void setCropedFileName(String cropedFileName) {
        this.cropedFileName = cropedFileName;
    }
}
