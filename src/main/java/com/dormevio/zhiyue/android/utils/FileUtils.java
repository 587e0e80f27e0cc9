package com.dormevio.zhiyue.android.utils;

import java.io.File;

public class FileUtils {

	/** 删除文件或整个目录 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists())
			return false;
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File c : children) {
				deleteFile(c);
			}
		}
		return file.delete();
	}
}
