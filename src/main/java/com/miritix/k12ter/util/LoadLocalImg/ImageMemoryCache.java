/*
 * Two-level bitmap cache keyed by path. A size-bounded LruCache holds strong references, and the
 * entries it evicts drop into a small access-ordered map of soft references, from which a later
 * lookup can promote them back. Both levels are guarded by the LruCache's monitor.
 */
package com.miritix.k12ter.util.LoadLocalImg;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {

	private static final int SOFT_CACHE_SIZE = 16;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
	private LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(int mScaleMaxSize) {

		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// Capacity in bytes as a fraction of the heap limit: a 64 MB limit with scaleMaxSize 8
		// gives 8 MB.
		int mCacheSize = maxMemory / mScaleMaxSize;
		mLruCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value != null ? value.getRowBytes() * value.getHeight()
						: 0;

			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Only true evictions are kept; an explicit remove, or a replacement by put,
				// passes evicted as false.
				if (oldValue != null && evicted) {

					mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
				}

			}

		};

		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 8104388714486686160L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				// Keeps at most 16 soft entries; the 17th put drops the least recently accessed
				// one.
				return size() > SOFT_CACHE_SIZE;
			}

		};
	}

	public Bitmap getMemoryCache(String url) {

		synchronized (mLruCache) {

			Bitmap bitmap = mLruCache.get(url);
			if (bitmap != null) {
				// Re-inserting moves the entry to the most recent end; the remove reports evicted
				// as false, so the bitmap does not land in the soft map.
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}
		// The LRU's lock guards the soft map too: evictions fill it from inside the LRU's calls.
		synchronized (mLruCache) {

			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null) {
				Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					mLruCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				} else {
					// A cleared reference means the bitmap was collected, so the dead entry is
					// dropped and null is returned.
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	}

	public void addMemoryCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mLruCache) {

				mLruCache.put(url, bitmap);
			}
		}

	}

	public void clearCache() {
		synchronized (mLruCache) {
			// Evicting first, so the evicted bitmaps leave the soft map with the rest.
			mLruCache.evictAll();
			mSoftCache.clear();
		}
	}

}
