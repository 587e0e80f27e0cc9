/*
 * Uploads a local image file by reading all of its bytes into memory and passing them to the
 * model's image upload. It returns the model's ActionMessage unchanged.
 */
package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 把本地图片文件传到服务端; 结果的 message 是新图片的 id
 */
public class DraftImageUploader {

	final ZhiyueModel zhiyueModel;

	public DraftImageUploader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public ActionMessage upload(File file) throws IOException, HttpException, DataParserException {
		// readAllBytes loads the whole file at once, so memory use grows with file size. A missing
		// or unreadable file throws IOException before any upload starts.
		return zhiyueModel.uploadImage(Files.readAllBytes(file.toPath()));
	}
}
