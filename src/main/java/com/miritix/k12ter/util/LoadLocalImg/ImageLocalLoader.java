/*
 * Supplies the local-file decode step to the ImageLoader base class as one shared instance.
 * getBitmapByAsync reads the image bounds first, picks a power-of-two sample size from maxWith,
 * then decodes once with that size.
 */
package com.miritix.k12ter.util.LoadLocalImg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片加载器（单例）：按最大宽度采样解码本地文件，缓存占最大内存的八分之一，后进先出
 */
public class ImageLocalLoader extends ImageLoader {

	private static ImageLocalLoader instance;

	private ImageLocalLoader() {
		super(8, Type.LIFO);
	}

	public static synchronized ImageLocalLoader getInstance() {
		if (instance == null) {
			instance = new ImageLocalLoader();
		}
		return instance;
	}

	@Override
	protected Bitmap getBitmapByAsync(String path, int maxWith) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A maxWith of 0 or less decodes at full size.
		if (maxWith > 0) {
			// Halving continues while the result would still be at least maxWith. A 4000 px width
			// with maxWith 1000 ends at sample 4, giving 1000 px.
			while (options.outWidth / (sample * 2) >= maxWith) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
