package com.dormevio.zhiyue.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/** 删除文件或整个目录 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists())
			return false;
		// listFiles can return null on an I/O error. In that case only the directory itself is
		// deleted.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File c : children) {
				deleteFile(c);
			}
		}
		// Failures on children are ignored. The result comes from this delete alone, which fails
		// if the directory is still non-empty.
		return file.delete();
	}

	/** 读完并关闭 in */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
