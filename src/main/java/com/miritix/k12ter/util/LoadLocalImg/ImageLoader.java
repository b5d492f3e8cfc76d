/*
 * Loads bitmaps into ImageViews off the main thread, with the decoding itself supplied by a
 * subclass through getBitmapByAsync. Each request first checks an in-memory cache. A miss queues a
 * work task, and a dedicated looper thread hands queued tasks to the shared thread pool one
 * message at a time, taking them in FIFO or LIFO order. A semaphore sized to the pool's thread
 * count holds that looper thread back while every pool thread is busy. Each finished task posts
 * its bitmap to a main-thread handler, stores it in the cache and returns a permit.
 */
package com.miritix.k12ter.util.LoadLocalImg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.miritix.k12ter.util.ThreadPool;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public abstract class ImageLoader {

	private Handler mUIHandler;
	private Handler mBackThreadHandler;
	private LinkedList<Runnable> mTaskQueue;
	private Semaphore mSemaphoreBackThread;
	private Semaphore mSemaphoreThreadPool;
	private Thread mBackThread;
	private ImageMemoryCache mMemoryCache;
	private ThreadPool mThreadPool;
	private Type mType;

	public ImageLoader(int scaleMaxSize, Type type) {

		initBackThread();
		mMemoryCache = new ImageMemoryCache(scaleMaxSize);
		mThreadPool = ThreadPool.getInstance();
		mSemaphoreThreadPool = new Semaphore(mThreadPool.getThreadNumber());
		mTaskQueue = new LinkedList<>();
		// A null type falls back to LIFO, so the most recently requested image is decoded first.
		mType = type == null ? Type.LIFO : type;
	}

	private void addBitmapMemory(String path, Bitmap bitmap) {
		mMemoryCache.addMemoryCache(path, bitmap);
	}

	private Bitmap getBitmapMemory(String path) {
		return mMemoryCache.getMemoryCache(path);
	}

	public void clearMemory() {
		mMemoryCache.clearCache();
	}

	private void initBackThread() {

		// Starts with no permits; the back thread releases one once its handler exists, and
		// addTask waits for that release.
		mSemaphoreBackThread = new Semaphore(0);
		mBackThread = new Thread() {
			@Override
			@SuppressLint("HandlerLeak")
			public void run() {

				Looper.prepare();
				mBackThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The task is chosen here, when the message is handled, not when it was
						// queued, so under LIFO the newest waiting request wins. After submitting,
						// the thread blocks on acquire once as many tasks are in flight as the
						// pool has threads; each task's release lets the next message through.
						mThreadPool.execute(getTask());
						try {
							mSemaphoreThreadPool.acquire();
						} catch (InterruptedException e) {
						}
					}
				};
				mSemaphoreBackThread.release();
				Looper.loop();
			}
		};

		mBackThread.start();

	}

	private synchronized Runnable getTask() {

		if (mType == Type.FIFO) {
			return mTaskQueue.removeFirst();
		} else if (mType == Type.LIFO) {
			return mTaskQueue.removeLast();
		}
		return null;

	}

	private synchronized void addTask(Runnable runnable) {

		try {
			// Covers a call made before the back thread has created its handler.
			if (mBackThreadHandler == null) {
				mSemaphoreBackThread.acquire();
			}

		} catch (InterruptedException e) {
		}
		mTaskQueue.add(runnable);
		mBackThreadHandler.sendMessage(Message.obtain());

	}

	@SuppressLint("HandlerLeak")
	public void loadImageView(final String path, final ImageView imageView,
			int maxWith) {

		// The tag records the latest path asked for on this view; the UI handler compares against
		// it, so a late result for a reused view is dropped.
		imageView.setTag(path);

		// Handler() binds to the looper of the calling thread, so the first call must come from
		// the main thread for results to be applied there.
		if (mUIHandler == null) {
			mUIHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					ImageViewHolder holder = (ImageViewHolder) msg.obj;
					ImageView imageview = holder.imageView;
					Bitmap bm = holder.bitmap;
					String path = holder.path;
					if (imageview.getTag().toString().equals(path))
						imageview.setImageBitmap(bm);
				}
			};

		}

		Bitmap bm = getBitmapMemory(path);

		if (bm != null) {
			// Cache hits also go through the UI handler rather than setting the bitmap directly.
			sendBigmapMsg(path, imageView, bm);
		} else

			addTask(createWorkTask(path, imageView, maxWith));
	}

	private Runnable createWorkTask(final String path,
			final ImageView imageView, final int maxWith) {
		return new Runnable() {
			@Override
			public void run() {

				Bitmap bm = getBitmapByAsync(path, maxWith);
				sendBigmapMsg(path, imageView, bm);
				addBitmapMemory(path, bm);
				// Returns the permit the back thread acquired for this task.
				mSemaphoreThreadPool.release();
			}
		};
	}

	protected abstract Bitmap getBitmapByAsync(String path, int maxWith);

	private void sendBigmapMsg(final String path, final ImageView imageView,
			Bitmap bm) {
		Message message = Message.obtain();
		ImageViewHolder holder = new ImageViewHolder();
		holder.bitmap = bm;
		holder.path = path;
		holder.imageView = imageView;
		message.obj = holder;
		mUIHandler.sendMessage(message);

	}

	protected enum Type {
		FIFO, LIFO
	}

	private class ImageViewHolder {
		Bitmap bitmap;
		ImageView imageView;
		String path;
	}

}
