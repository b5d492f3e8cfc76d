/*
 * Album list rows. Each row shows the album name with its photo count and a thumbnail of its first
 * photo, which ImageLocalLoader loads from local storage. A view holder keeps each row's views, so
 * recycled rows skip the lookups.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.k12.model.PhotoCatalogEntity;
import com.miritix.k12ter.R;
import com.miritix.k12ter.util.LoadLocalImg.ImageLocalLoader;
import com.miritix.k12ter.util.ScreenUtils;

import java.util.List;

/**
 * 相册目录列表：每行为相册的第一张图、相册名和张数。
 */
public class PhotoCatalogListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PhotoCatalogEntity> mCatalogs;
	private int mThumbWidth;

	public PhotoCatalogListAdapter(Context context, List<PhotoCatalogEntity> catalogs) {
		mInflater = LayoutInflater.from(context);
		mCatalogs = catalogs;
		// Thumbnails are requested at a quarter of the screen width, for example 270 px on a
		// screen 1080 px wide.
		mThumbWidth = ScreenUtils.getScreenWidth(context) / 4;
	}

	@Override
	public int getCount() {
		// A null album list shows as an empty list.
		return mCatalogs != null ? mCatalogs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCatalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_photo_catalog, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoCatalogEntity catalog = mCatalogs.get(position);
		// Rows read like Camera (12).
		holder.name.setText(catalog.getName() + " (" + catalog.getPhotoCount() + ")");
		// Reset first, so a recycled row does not keep the previous album's picture while the new
		// one loads, or when this album is empty.
		holder.img.setImageResource(R.drawable.empty_photo);
		// Albums with no photos keep the placeholder; otherwise only the first path is loaded.
		if (catalog.getPhotoCount() > 0) {
			ImageLocalLoader.getInstance().loadImageView(catalog.getAllPhotoPath().get(0), holder.img, mThumbWidth);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView name;
	}
}
