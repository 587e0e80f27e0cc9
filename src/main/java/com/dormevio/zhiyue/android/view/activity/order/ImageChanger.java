/*
 * Turns a camera or gallery result into a local image path and keeps it as the selected image
 * draft. onActivityResult is the entry point, and onGotImageSuccess can later replace the
 * selection with a cropped file. getSelectedImage reads that state, which stays null until a
 * usable result arrives and goes back to null if handling throws.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 更换一张图片：接收拍照/相册的结果，存成应用图片目录下的本地文件
 */
public class ImageChanger extends ImageUploadControllerBase {

    /**
     * Null until a usable result is handled, and reset to null when handling throws.
     */
    ImageDraftImpl selectedImage;

    public ImageChanger(Activity activity, SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher,
                        int takePictureRequestCode, int peekPictureRequestCode) {
        super(activity, systemManagers, takePictureRequestCode, peekPictureRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, empty data and request codes meant for other screens are ignored, and
        // the previous selection stays as it was.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != takePictureRequestCode && requestCode != peekPictureRequestCode)) {
            return;
        }
        try {
            String path = null;
            Uri uri = data.getData();
            if (uri != null) {
                // A file: URI already names a readable path and is used directly. Any other
                // scheme, such as content:, goes to copy with a new file under the app image
                // directory, and the string copy returns becomes the path.
                path = "file".equals(uri.getScheme()) ? uri.getPath() : copy(uri, newImageFile());
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                path = save((Bitmap) data.getExtras().get("data"));
            }
            // If neither branch produced a path, the earlier selection is kept.
            if (path != null) {
                selectedImage = new ImageDraftImpl(path, true);
            }
        } catch (Exception e) {
            selectedImage = null;
        }
    }

    private File newImageFile() {
        // The name embeds the current time in milliseconds, giving files such as img-<millis>.jpg
        // in the app image directory.
        return new File(systemManagers.getAppImageDir(), "img-" + System.currentTimeMillis() + ".jpg");
    }

    private String save(Bitmap bitmap) throws Exception {
        File file = newImageFile();
        OutputStream out = new FileOutputStream(file);
        try {
            // The quality is 90 of 100. The stream is closed in finally even if compression
            // throws, and the exception still reaches the catch in onActivityResult.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public ImageDraftImpl getSelectedImage() {
        return selectedImage;
    }

    /**
     * 裁剪完成：所选图片换成裁剪后的文件
     */
    public void onGotImageSuccess(String path) {
        selectedImage = new ImageDraftImpl(path, true);
    }
}
