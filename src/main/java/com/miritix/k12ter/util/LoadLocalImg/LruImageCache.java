/*
 * Volley ImageCache backed by a process-wide singleton. Strong references live in an LruCache
 * sized to one eighth of the heap limit, and bitmaps it evicts move into a 16-entry access-ordered
 * map of soft references. getBitmap checks the LRU first and then the soft map, promoting a
 * surviving soft entry back into the LRU; putBitmap only writes the LRU.
 */
package com.miritix.k12ter.util.LoadLocalImg;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基于LruCache和软引用的图片缓存
 */
public class LruImageCache implements ImageCache {

	private static final int SOFT_CACHE_SIZE = 16;

	/**
	 * Both caches are static and are created by the constructor, which getInstance runs on its
	 * first call.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
	private static int SCALEMAXSIZE = 8; // 最大空间的八分之一

	private static LruImageCache lruImageCache;


	
	private LruImageCache() {

		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		int mCacheSize = maxMemory / SCALEMAXSIZE;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts the bitmap's pixel bytes; for example, 400 rows of 1600 bytes cost 640000
				// of the budget.
				return value != null ? value.getRowBytes() * value.getHeight()
						: 0;

			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				if (oldValue != null && evicted) {

					mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
				}

			}

		};

		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 2528651811473392534L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > SOFT_CACHE_SIZE;
			}

		};

	}
	
	
	public static LruImageCache getInstance(){
		
		if(lruImageCache==null)
			lruImageCache=new LruImageCache();
		
		
		return lruImageCache;
		
	}
	
	

	@Override
	public Bitmap getBitmap(String url) {
		synchronized (mMemoryCache) {

			// Re-putting a hit moves it to the most recent end; the remove is reported as not
			// evicted, so nothing enters the soft map.
			Bitmap bitmap = mMemoryCache.get(url);
			if (bitmap != null) {
				mMemoryCache.remove(url);
				mMemoryCache.put(url, bitmap);
				return bitmap;
			}
		}
		synchronized (mSoftCache) {

			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null) {
				Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// This put can evict other entries, which the eviction hook then adds to the
					// soft map.
					mMemoryCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				} else {
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mMemoryCache) {

				mMemoryCache.put(url, bitmap);
			}
		}
	
	}
	
	
	
	
	  public void clearCache() {
	        // evictAll runs after the soft map is cleared and reports each entry as evicted, so
	        // the hook refills the soft map with up to 16 of those bitmaps.
	        mSoftCache.clear();
	        mMemoryCache.evictAll();
	    }



}
