package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照/相册选图: 发出 intent, 在 onActivityResult 中把结果变成应用图片目录下的本地文件
 */
public abstract class ImageUploadControllerBase {

    public interface ImageChangeCallback {
        void onNewCount(int max, int count);
    }

    static final String TAG = "ImageUploadController";

    protected final Activity activity;
    protected final SystemManagers systemManagers;
    protected final int takePictureRequestCode;
    protected final int peekPictureRequestCode;
    /**
     * Set by takePicture and cleared once the shot has been returned.
     */
    protected String cameraFilePath;

    protected ImageUploadControllerBase(Activity activity, SystemManagers systemManagers,
            int takePictureRequestCode, int peekPictureRequestCode) {
        this.activity = activity;
        this.systemManagers = systemManagers;
        this.takePictureRequestCode = takePictureRequestCode;
        this.peekPictureRequestCode = peekPictureRequestCode;
    }

    /** 让用户选择拍照或从相册选图 */
    protected void choosePicture(final boolean multiple) {
        String[] items = { activity.getString(R.string.utils_image_take), activity.getString(R.string.utils_image_peek) };
        new AlertDialog.Builder(activity).setTitle(R.string.utils_image_choose_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePicture();
                        } else {
                            peekPicture(multiple);
                        }
                    }
                }).setNegativeButton(R.string.utils_cancel, null).show();
    }

    protected void takePicture() {
        // The timestamped name keeps repeated shots from overwriting each other.
        File file = new File(systemManagers.getAppImageDir(), "camera-" + System.currentTimeMillis() + ".jpg");
        cameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this file, and the photo is not read from the
        // result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, takePictureRequestCode);
    }

    protected void peekPicture(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, peekPictureRequestCode);
    }

    /** 拍照/相册返回的图片, 作为本地文件路径 */
    protected List<String> getResultPaths(int requestCode, int resultCode, Intent data) {
        List<String> paths = new ArrayList<String>();
        if (resultCode != Activity.RESULT_OK)
            return paths;
        // A missing or empty file means the camera saved nothing. The request then falls through
        // to the Intent data.
        if (requestCode == takePictureRequestCode && cameraFilePath != null
                && new File(cameraFilePath).length() > 0) {
            paths.add(cameraFilePath);
            // Cleared so the same photo is not returned twice.
            cameraFilePath = null;
            return paths;
        }
        if (data == null)
            return paths;
        ClipData clipData = data.getClipData();
        // Multi-select returns its items in ClipData, while a single pick may come only through
        // getData().
        if (clipData != null && clipData.getItemCount() > 0) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addPath(paths, clipData.getItemAt(i).getUri(), i);
            }
        } else {
            addPath(paths, data.getData(), 0);
        }
        return paths;
    }

    private void addPath(List<String> paths, Uri uri, int index) {
        if (uri == null)
            return;
        // file: URIs are used directly. Other schemes are copied into the app image directory.
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        try {
            // The index keeps file names apart when several picks share a millisecond.
            paths.add(copy(uri, new File(systemManagers.getAppImageDir(), "pick-" + System.currentTimeMillis() + "-" + index + ".jpg")));
        } catch (IOException e) {
            Log.e(TAG, "read picked image failed: " + uri, e);
        }
    }

    /** 把 uri 的内容存到 file, 返回其路径 */
    protected String copy(Uri uri, File file) throws IOException {
        // Both streams close even if the copy fails. A partly written file is left in place.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
