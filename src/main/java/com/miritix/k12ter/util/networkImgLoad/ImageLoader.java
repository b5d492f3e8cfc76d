package com.miritix.k12ter.util.networkImgLoad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.miritix.k12ter.util.LoadLocalImg.LruImageCache;
import com.miritix.k12ter.util.imgUtil.ImageDownloadUtil;
import com.miritix.k12ter.util.imgUtil.ImageSizeUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络/本地图片加载器（单例）：按控件大小采样，网络图片经 ImageDownloadUtil 下载，
 * 位图缓存在 LruImageCache；结果回到主线程，只设置给仍显示该路径的 ImageView（tag）
 */
public class ImageLoader {

	/** 任务调度方式：后进先出 */
	public enum Type {
		LIFO
	}

	private static ImageLoader instance;
	private final ThreadPoolExecutor executor;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount) {
		LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean offer(Runnable r) {
				// 后进先出：新任务排到队首
				return super.offerFirst(r);
			}
		};
		executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	/** 首次调用决定线程数，之后返回同一实例 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount);
		}
		return instance;
	}

	/**
	 * 加载图片到 imageView
	 *
	 * @param path      网络地址（isFromNet 为 true）或本地文件路径
	 * @param isFromNet 是否从网络下载
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		imageView.setTag(path);
		Bitmap cached = LruImageCache.getInstance().getBitmap(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = isFromNet ? ImageDownloadUtil.downloadImgByUrl(path, imageView)
						: decodeLocal(path, imageView);
				if (bm == null) {
					return;
				}
				LruImageCache.getInstance().putBitmap(path, bm);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private static Bitmap decodeLocal(String path, ImageView imageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, size.width, size.height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
