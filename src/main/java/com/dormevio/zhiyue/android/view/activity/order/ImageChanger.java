package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 更换一张图片：接收拍照/相册的结果，存成应用图片目录下的本地文件
 */
public class ImageChanger {

    Activity activity;
    SystemManagers systemManagers;
    int takePictureRequestCode;
    int peekPictureRequestCode;

    ImageDraftImpl selectedImage;

    public ImageChanger(Activity activity, SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher,
                        int takePictureRequestCode, int peekPictureRequestCode) {
        this.activity = activity;
        this.systemManagers = systemManagers;
        this.takePictureRequestCode = takePictureRequestCode;
        this.peekPictureRequestCode = peekPictureRequestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != takePictureRequestCode && requestCode != peekPictureRequestCode)) {
            return;
        }
        try {
            String path = null;
            Uri uri = data.getData();
            if (uri != null) {
                path = "file".equals(uri.getScheme()) ? uri.getPath() : copy(uri);
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                path = save((Bitmap) data.getExtras().get("data"));
            }
            if (path != null) {
                selectedImage = new ImageDraftImpl(path, true);
            }
        } catch (Exception e) {
            selectedImage = null;
        }
    }

    private File newImageFile() {
        File dir = systemManagers.getAppImageDir();
        dir.mkdirs();
        return new File(dir, "img-" + System.currentTimeMillis() + ".jpg");
    }

    private String copy(Uri uri) throws Exception {
        File file = newImageFile();
        InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    private String save(Bitmap bitmap) throws Exception {
        File file = newImageFile();
        OutputStream out = new FileOutputStream(file);
        try {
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
