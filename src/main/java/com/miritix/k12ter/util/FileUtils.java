/*
 * Static file helpers. getAssetsFile opens an asset stream and readByBytes drains and closes a
 * stream into text, so they chain as readByBytes(getAssetsFile(...)), with null passing through on
 * failure.
 */
package com.miritix.k12ter.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具：读 assets 文件、读流为字符串、删除文件
 */
public class FileUtils {

	/** 打开 assets 下的文件，失败返回 null */
	public static InputStream getAssetsFile(Context context, String fileName) {
		try {
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按字节读完输入流并关闭，返回 UTF-8 字符串；流为 null 或读取失败返回 null */
	public static String readByBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The whole buffer is decoded at once, so a multi-byte UTF-8 char split across two
			// reads still decodes correctly.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, failure included, so callers must not reuse it.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** 删除文件 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false for a missing path or a directory without attempting a delete.
		return file.isFile() && file.delete();
	}
}
