/*
 * Starts the platform crop screen on an image URI with a square crop and writes the result as JPEG
 * to a URI the caller gives.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageCrop {

	/** 启动系统裁剪, 结果写入 output, 在 onActivityResult(requestCode) 中返回 */
	public static void cropImageUri(Activity activity, Uri input, Uri output, int outputX, int outputY,
			int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		// Lets the crop app read the input URI and write to the output URI, which it might not
		// otherwise be able to access.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The crop goes to output instead of coming back inside the result Intent, so the caller
		// reads the file at output once the result for requestCode arrives.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
