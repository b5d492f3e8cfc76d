/*
 * Image helpers for uploads. revitionImageSize decodes a photo downscaled so neither side exceeds
 * MAX_SIDE. saveToLocalPNG writes a bitmap as a uniquely named PNG under TEMP_DIR and returns its
 * path. clearMapFiles deletes such files from an upload map. The icon and album lookups delegate
 * to ImageUtils and PhotoHelper.
 */
package com.miritix.k12ter.util.LoadLocalImg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.miritix.k12.model.PhotoCatalogEntity;
import com.miritix.k12ter.util.ImageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 图片工具：相册目录、按名取图标、压缩尺寸、保存为本地 PNG（上传用的临时文件）、清理临时文件
 */
public class PhotoUtils {

	/** 上传前压缩后图片的最大边长（像素） */
	private static final int MAX_SIDE = 1000;

	/** 临时图片目录 */
	private static final String TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator
			+ "k12ter" + File.separator + "temp" + File.separator;

	/** drawable 名对应的资源 id，没有时为 0 */
	public static int getIdByImageName(Context context, String name) {
		return ImageUtils.getIdByImageName(context, name);
	}

	/** 媒体库中的相册（按目录分组） */
	public static List<PhotoCatalogEntity> getPhotoCatalogs(Context context) {
		return PhotoHelper.getAllPhotoDirectorys(context);
	}

	/**
	 * 读入本地图片并按 2 的幂采样，使宽高都不超过 1000 像素（等比）
	 *
	 * @throws IOException 文件不存在或不可读
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass reads just the size. The file is then opened a second time because
		// this pass consumes the stream.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		// For 2500 by 1800, sample 2 still leaves 1250 > 1000, so it stops at 4, giving 625 by
		// 450.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		try {
			// Returns null if the file is not a decodable image.
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 按比例等比缩放后保存为临时 PNG 文件
	 *
	 * @param proportion 缩放百分比（1..100），例如 70 保存为原宽高的 70%
	 * @return 保存的文件路径
	 */
	public static String saveToLocalPNG(Bitmap bitmap, int proportion) throws IOException {
		Bitmap out = bitmap;
		// Only 1 to 99 scales: 800 by 600 at 70 becomes 560 by 420. Any other value saves the
		// bitmap as it is.
		if (proportion > 0 && proportion < 100) {
			// Math.max keeps a tiny image from scaling to 0, which createScaledBitmap rejects: a 1
			// px side at 50 stays 1.
			int w = Math.max(1, bitmap.getWidth() * proportion / 100);
			int h = Math.max(1, bitmap.getHeight() * proportion / 100);
			out = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		File dir = new File(TEMP_DIR);
		if (!dir.exists()) {
			// If the directory cannot be created, the FileOutputStream below throws IOException.
			dir.mkdirs();
		}
		// A random UUID name keeps this file from clashing with other pending uploads.
		File file = new File(dir, UUID.randomUUID().toString() + ".png");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 does not change the output.
			out.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}

	/** 原尺寸保存为临时 PNG 文件，返回路径 */
	public static String saveToLocalPNG(Bitmap bitmap) throws IOException {
		// 100 is outside the scaling range, so the bitmap is saved at its own size.
		return saveToLocalPNG(bitmap, 100);
	}

	/** 删除 map 中的临时文件（上传结束后） */
	public static void clearMapFiles(Map<String, File> fileMap) {
		if (fileMap == null) {
			return;
		}
		for (File file : fileMap.values()) {
			// Only regular files are deleted. Null entries and directories are skipped, and the
			// map itself is left unchanged.
			if (file != null && file.isFile()) {
				file.delete();
			}
		}
	}
}
