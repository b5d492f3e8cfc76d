/*
 * Builds its grid in code. Each setList call clears the old views and adds horizontal rows of
 * fixed-size ImageViews, loading each path with Glide. imageUri is also used by ImgPageActivity,
 * so both screens resolve paths the same way.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;

import java.io.File;
import java.util.List;

/**
 * 动态的图片九宫格：每行 3 张，点击一张回调 OnItemClickListener(view, 下标)。
 * 图片可为本机文件（以 / 开头，发布中的动态）、完整地址或相对服务器根的路径。
 */
public class MultiImageView extends LinearLayout {

	/** 点击某张图片 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private static final int COLUMNS = 3;
	/**
	 * May be null, in which case clicks are ignored.
	 */
	private OnItemClickListener mListener;

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** 换一组图片：重建格子并加载 */
	public void setList(List<String> list) {
		removeAllViews();
		if (list == null) {
			return;
		}
		// 90 dp cells with 4 dp gaps, converted to pixels; at density 3 that is 270 px and 12 px.
		int size = (int) (90 * getResources().getDisplayMetrics().density);
		int gap = (int) (4 * getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < list.size(); i++) {
			// A new row starts at every third image, so 5 images give a row of 3 and a row of 2.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(size, size);
			// Only the top and right of each cell get the gap.
			lp.setMargins(0, gap, gap, 0);
			row.addView(iv, lp);
			// Copied to a final local so each listener reports its own index.
			final int position = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(v, position);
					}
				}
			});
			String path = list.get(i);
			if (path != null && path.startsWith("/")) {
				Glide.with(getContext()).load(new File(path)).centerCrop().placeholder(R.drawable.loading_before).into(iv);
			} else {
				Glide.with(getContext()).load(imageUri(path)).centerCrop().placeholder(R.drawable.loading_before).into(iv);
			}
		}
	}

	/** 服务器返回的相对路径补上服务器根；完整地址与本机路径原样返回 */
	public static String imageUri(String path) {
		// A null path, a local path starting with / or anything containing :// is passed through
		// unchanged. For example, upload/a.jpg becomes SERVER_URL followed by upload/a.jpg.
		if (path == null || path.startsWith("/") || path.contains("://")) {
			return path;
		}
		return Globals.SERVER_URL + path;
	}
}
