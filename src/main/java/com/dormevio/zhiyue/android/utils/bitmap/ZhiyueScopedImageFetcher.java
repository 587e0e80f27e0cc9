package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取图: 服务端图片(按 id 或地址)或本地文件, 放进 ImageView
 */
public class ZhiyueScopedImageFetcher extends ImageWorker {

	public void loadImage(String imageId, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		loadImage(new ImageQuery(ZhiyueUrl.genImageUrl(imageId, width, height), false, width, height), imageView,
				callback);
	}

	public void loadImageByUrl(String url, ImageView imageView, ImageQuery.Callback callback) {
		// A width and height of 0 disable downsampling, so the full image is decoded.
		loadImage(new ImageQuery(url, false, 0, 0), imageView, callback);
	}

	public void loadLocalImage(String path, int width, int height, ImageView imageView,
			ImageQuery.Callback callback) {
		loadImage(new ImageQuery(path, true, width, height), imageView, callback);
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) throws IOException {
		if (query.isLocal())
			return ImageResizer.decodeSampledBitmapFromFile(query.getSource(), query.getWidth(), query.getHeight());
		// Remote images are fully buffered in memory before decoding.
		byte[] data = download(query.getSource());
		return ImageResizer.decodeSampledBitmapFromBytes(data, query.getWidth(), query.getHeight());
	}

	static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 15 s to connect and 30 s to read. Non-2xx responses throw instead of decoding
			// an error body.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + ": " + url);
			return FileUtils.readAll(conn.getInputStream());
		} finally {
			// Runs after readAll has closed the stream, and also on failure.
			conn.disconnect();
		}
	}
}
