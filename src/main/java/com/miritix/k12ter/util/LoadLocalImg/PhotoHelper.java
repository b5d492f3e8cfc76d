/*
 * Helpers for finding local images. MediaStore queries list jpg, jpeg and png files newest first,
 * either as a flat list capped at a count or grouped into one catalog entity per parent directory.
 * File-system helpers count, list or pick the images in a directory by file extension alone, and
 * descByPhotoCount orders grouped directories by how many photos each holds. The instance side is
 * a lazily created singleton that keeps the first context passed to init, together with its
 * content resolver, which getThumbnails uses.
 */
package com.miritix.k12ter.util.LoadLocalImg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;

import com.miritix.k12.model.PhotoCatalogEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PhotoHelper extends AsyncTask<Object, Object, Object> {

	private Context mContext;
	private ContentResolver mResolver;

	/**
	 * The holder class creates the instance on the first call, relying on class initialization for
	 * one-time construction.
	 */
	public static final PhotoHelper getInstance() {
		return PhotoHelperHolder.INSTANCE;
	}

	private static class PhotoHelperHolder {
		private static final PhotoHelper INSTANCE = new PhotoHelper();
	}

	public void init(Context context) {
		// Later calls keep the first context; getThumbnails needs init to have run so that the
		// resolver is set.
		if (mContext == null) {
			this.mContext = context;
			this.mResolver = this.mContext.getContentResolver();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	public void getThumbnails() {

		String[] projection = { Images.Thumbnails.IMAGE_ID,
				Images.Thumbnails.DATA };
		// Walks every mini-kind thumbnail row, reading each row's image id and file path, and
		// closes the cursor afterward.
		Cursor cur = Images.Thumbnails.queryMiniThumbnails(mResolver,
				Images.Thumbnails.EXTERNAL_CONTENT_URI, Images.Thumbnails.MINI_KIND,
				projection);
		if (cur != null && cur.moveToFirst()) {
			do {

				int thumbnailImageID = cur.getInt(cur
						.getColumnIndex(Images.Thumbnails.IMAGE_ID));

				String thumbPath = cur.getString(cur
						.getColumnIndex(Images.Thumbnails.DATA));

			} while (cur.moveToNext());

		}
		if (cur != null) {
			cur.close();
		}

	}

	public static List<String> getAllPhotoPath(Context context, int maxCount) {

		List<String> photoPaths = new ArrayList<String>();

		Uri mImageUri = Media.EXTERNAL_CONTENT_URI;

		String key_MIME_TYPE = Media.MIME_TYPE;
		String key_DATA = Media.DATA;

		ContentResolver mContentResolver = context.getContentResolver();

		// Rows come back sorted by modification time ascending, so the loop below starts at the
		// last row to produce newest first.
		Cursor cursor = mContentResolver.query(mImageUri, new String[] { key_DATA },
				key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=?", new String[] { "image/jpg",
						"image/jpeg", "image/png" }, Media.DATE_MODIFIED);
		if (cursor != null && cursor.moveToLast()) {

			do {
				String path = cursor.getString(0);

				photoPaths.add(path);
				// The current path is added before the limit is checked, so at least one path is
				// returned whenever any image exists. With maxCount 2 and five rows: add row 5,
				// move to 4 (size 1), add row 4, move to 3 (size 2, not below 2), stop with two
				// paths.
				if (cursor.moveToPrevious() && photoPaths.size() < maxCount) {
				} else
					break;

			} while (true);

		}
		if (cursor != null) {
			cursor.close();
		}
		return photoPaths;

	}

	public static List<PhotoCatalogEntity> getAllPhotoDirectorys(Context mContext) {

		List<PhotoCatalogEntity> photoDirectoryList = new ArrayList<PhotoCatalogEntity>();

		Uri mImageUri = Media.EXTERNAL_CONTENT_URI;

		String key_MIME_TYPE = Media.MIME_TYPE;
		String key_DATA = Media.DATA;

		ContentResolver mContentResolver = mContext.getContentResolver();

		Cursor cursor = mContentResolver.query(mImageUri, new String[] { key_DATA },
				key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=?", new String[] { "image/jpg",
						"image/jpeg", "image/png" }, Media.DATE_MODIFIED);
		if (cursor != null && cursor.moveToLast()) {

			// Maps each parent directory to its index in photoDirectoryList, so every directory
			// gets exactly one entity and later images are appended to it.
			HashMap<String, Integer> tempMap = new HashMap<String, Integer>();

			do {
				String path = cursor.getString(0);

				// Directories appear in the order in which their newest image is met, and each
				// entity receives its paths newest first.
				String parentPath = new File(path).getParentFile()
						.getAbsolutePath();

				if (!tempMap.containsKey(parentPath)) {

					PhotoCatalogEntity pd = new PhotoCatalogEntity(parentPath);

					pd.addPhotoPath(path);
					photoDirectoryList.add(pd);
					tempMap.put(parentPath, photoDirectoryList.size() - 1);

				} else
					photoDirectoryList.get(tempMap.get(parentPath))
							.addPhotoPath(path);

			} while (cursor.moveToPrevious());
		}
		if (cursor != null) {
			cursor.close();
		}
		return photoDirectoryList;
	}

	public static int getPhotoCount(File file) {
		int count = 0;
		if (file != null) {

			File[] files = file.listFiles();

			// listFiles is null for a non-directory or an unreadable directory, which yields 0.
			// Only direct children are counted.
			if (files != null)
				for (File temp : files)

					if (isImage(temp.getName()))
						count++;

			return count;

		}
		return count;

	}

	public static String getFirstPhotoPath(File file) {

		File[] files;
		if (file != null) {
			files = file.listFiles();
			if (files != null)
				for (int i = files.length - 1; i >= 0; i--) {
					File temp = files[i];
					if (isImage(temp.getName()))
						return temp.getAbsolutePath();
				}

		}
		return null;

	}

	public static boolean isImage(String fileName) {

		// The match is case-sensitive, so a name ending in ".JPG" is not treated as an image.
		return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
				|| fileName.endsWith(".png");

	}

	public static ArrayList<String> getImagePathByDirectory(String absolutePath) {

		ArrayList<String> imagesPath = null;

		File file = new File(absolutePath);
		String[] fileNames = file.list();

		// Returns null, not an empty list, when the directory is empty or cannot be listed; a
		// directory with files but no images gives an empty list.
		if (fileNames != null && fileNames.length > 0) {

			imagesPath = new ArrayList<>();

			// Reverses the list() order, joining each name onto the given path with the platform
			// separator.
			for (int i = fileNames.length - 1; i >= 0; i--) {

				if (isImage(fileNames[i]))
					imagesPath.add(absolutePath + File.separator
							+ fileNames[i]);
			}

		}
		return imagesPath;

	}

	public static List<PhotoCatalogEntity> descByPhotoCount(
			List<PhotoCatalogEntity> list) {

		// Sorts the given list in place, largest photo count first, and returns that same list.
		Collections.sort(list, new Comparator<PhotoCatalogEntity>() {

			@Override
			public int compare(PhotoCatalogEntity arg0, PhotoCatalogEntity arg1) {

				return Integer.valueOf(arg1.getPhotoCount()).compareTo(
						Integer.valueOf(arg0.getPhotoCount()));
			}

		});

		return list;
	}

}
