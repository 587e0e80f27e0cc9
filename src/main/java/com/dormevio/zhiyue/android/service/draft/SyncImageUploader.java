/*
 * Uploads one draft image on the calling thread and leaves the outcome in postResult. Remote
 * drafts are not sent again; their path becomes an OK result at once. A local image whose longer
 * side exceeds MAX_SIZE is first re-encoded as a smaller JPEG in dir. That temporary file is
 * uploaded in place of the original and is then deleted.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 在当前线程上传一张图片: 过大的图片先缩小存到 dir 下再上传; 结果在 postResult 中
 */
public class SyncImageUploader {

	static final String TAG = "SyncImageUploader";
	static final int MAX_SIZE = 1280;

	final String dir;
	final DraftImageUploader uploader;
	/**
	 * Each execute call sets this and the next call overwrites it, so read it after execute
	 * returns.
	 */
	public ImagePostResult postResult;

	public SyncImageUploader(String dir, DraftImageUploader uploader) {
		this.dir = dir;
		this.uploader = uploader;
	}

	public SyncImageUploader execute(ImageDraftImpl draft) {
		if (!draft.isLocal()) {
			postResult = new ImagePostResult(new ActionMessage(ActionMessage.CODE_OK, draft.getPath()));
			return this;
		}
		File temp = null;
		try {
			File file = new File(draft.getPath());
			BitmapFactory.Options size = ImageResizer.decodeBitmapSizeFromFile(file.getAbsolutePath());
			// Only the bounds are decoded here. A 3000x2000 photo has a longer side of 3000, above
			// 1280, so it is shrunk; a 1280x720 photo is uploaded as it is.
			if (Math.max(size.outWidth, size.outHeight) > MAX_SIZE) {
				temp = shrink(file);
				if (temp != null)
					file = temp;
			}
			postResult = new ImagePostResult(uploader.upload(file));
		} catch (Exception e) {
			Log.e(TAG, "upload failed: " + draft.getPath(), e);
			// Any failure, including in decoding or shrinking, becomes a result with code -1 and
			// the exception message instead of propagating.
			postResult = new ImagePostResult(new ActionMessage(-1, e.getMessage()));
		} finally {
			// The shrunk copy is removed whether or not the upload succeeded; execute never
			// deletes the original file.
			if (temp != null)
				temp.delete();
		}
		return this;
	}

	private File shrink(File file) throws Exception {
		Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), MAX_SIZE, MAX_SIZE);
		// A null decode makes execute fall back to uploading the original file.
		if (bitmap == null)
			return null;
		// If the decoded bitmap is still larger than MAX_SIZE it is scaled again. A 2560x1920
		// bitmap gives scale 0.5 and becomes 1280x960, while one already within bounds keeps scale
		// 1 and is not copied.
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		// The name carries the current time in milliseconds, so successive uploads into dir don't
		// reuse a file name.
		File out = new File(dir, "upload-" + System.currentTimeMillis() + ".jpg");
		OutputStream os = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		} finally {
			os.close();
			bitmap.recycle();
		}
		return out;
	}
}
