package com.miritix.k12ter.util.imgUtil;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 按 ImageView 的大小计算图片的采样率
 */
public class ImageSizeUtil {

	/** 宽高（像素） */
	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * 控件的显示大小：先取实际宽高，再取布局参数，再取最大宽高，都没有时取屏幕宽高
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize size = new ImageSize();
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();

		int width = imageView.getWidth();
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = dm.widthPixels;
		}

		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = dm.heightPixels;
		}
		size.width = width;
		size.height = height;
		return size;
	}

	/**
	 * 采样率：图片宽高都大于要求时，取宽、高缩放比中较大者（四舍五入），至少为 1
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && width > reqWidth && height > reqHeight) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return Math.max(1, inSampleSize);
	}
}
