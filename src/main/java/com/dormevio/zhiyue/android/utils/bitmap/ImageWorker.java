/*
 * Loads bitmaps off the main thread and shows them in ImageViews; subclasses supply processBitmap
 * to do the actual fetch. Each ImageView carries two tags: the query it currently expects and the
 * bitmap this class placed in it. loadImage sets the query tag, and the finishing task shows its
 * bitmap only if that tag still holds the same query object. recycleImageView clears both tags and
 * recycles the placed bitmap, which frees memory and also cancels the display of any load still
 * running.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 在后台线程取图, 回到主线程放进 ImageView 并回调
 */
public abstract class ImageWorker {

	static final String TAG = "ImageWorker";

	/**
	 * Describes one load: the source, whether it is a local file, and the target width and height
	 * handed to processBitmap.
	 */
	public static class ImageQuery {
		final String source;
		final boolean local;
		final int width;
		final int height;

		public ImageQuery(String source, boolean local, int width, int height) {
			this.source = source;
			this.local = local;
			this.width = width;
			this.height = height;
		}

		/** 网络地址, 或本地文件路径 */
		public String getSource() {
			return source;
		}

		public boolean isLocal() {
			return local;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public interface Callback {
			void handle(ImageQuery query, Bitmap bitmap);
		}
	}

	/** 后台线程中取出图片 */
	protected abstract Bitmap processBitmap(ImageQuery query) throws Exception;

	protected void loadImage(final ImageQuery query, final ImageView imageView, final ImageQuery.Callback callback) {
		if (imageView != null) {
			// The previous bitmap is released and its pending load orphaned before the new query
			// is tagged.
			recycleImageView(imageView);
			imageView.setTag(R.id.image_worker_query, query);
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					return processBitmap(query);
				} catch (Exception e) {
					// Failures are logged and become a null bitmap, which still reaches the
					// callback.
					Log.e(TAG, "load image failed: " + query.getSource(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (imageView != null) {
					// Identity check: if the view was reused or recycled in the meantime, the
					// bitmap is recycled and the callback is skipped.
					if (imageView.getTag(R.id.image_worker_query) != query) {
						// 这个 ImageView 已另作他用
						if (bitmap != null)
							bitmap.recycle();
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						// Recording the bitmap lets recycleImageView free only what this class
						// set.
						imageView.setTag(R.id.image_worker_bitmap, bitmap);
					}
				}
				if (callback != null)
					callback.handle(query, bitmap);
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 释放 view 及其子 view 中由本类放入的图片, 并放弃它们尚未完成的加载 */
	public static void recycleImageViewChilds(View view) {
		// Walks the view tree depth first, so a whole list item can be released with one call.
		if (view instanceof ImageView) {
			recycleImageView((ImageView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}

	static void recycleImageView(ImageView imageView) {
		imageView.setTag(R.id.image_worker_query, null);
		Object loaded = imageView.getTag(R.id.image_worker_bitmap);
		if (loaded instanceof Bitmap) {
			imageView.setTag(R.id.image_worker_bitmap, null);
			Drawable drawable = imageView.getDrawable();
			// The drawable is cleared only when it shows this bitmap, so the view never draws a
			// recycled bitmap and images set by other code are left alone.
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == loaded)
				imageView.setImageDrawable(null);
			if (!((Bitmap) loaded).isRecycled())
				((Bitmap) loaded).recycle();
		}
	}
}
