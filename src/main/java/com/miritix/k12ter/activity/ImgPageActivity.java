/*
 * Full-screen image viewer. The list of paths from the intent feeds a ViewPager, and a counter
 * such as 2/5 shows the page on screen. getIntentParams fills mUrls and mCurrent, prepareData
 * builds the pager from them, and each page loads either a local file or a server image through
 * Glide.
 */
package com.miritix.k12ter.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.MultiImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 看大图：extra "url" 为图片列表，"curenturl" 为先显示的那张；左右翻页，返回键或左上角返回关闭。
 */
public class ImgPageActivity extends BasicActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView mIndexText;
	private List<String> mUrls = new ArrayList<String>();
	private int mCurrent;

	@SuppressWarnings("unchecked")
	@Override
	protected void getIntentParams() {
		Object urls = getIntent().getSerializableExtra("url");
		String current = getIntent().getStringExtra("curenturl");
		if (urls instanceof List) {
			mUrls.addAll((List<String>) urls);
		}
		// Without a list, the single current image is shown on its own.
		if (mUrls.isEmpty() && current != null) {
			mUrls.add(current);
		}
		// indexOf gives -1 when current is null or not in the list, and that is clamped to the
		// first page. For example, urls [a, b, c] with current b gives 1.
		mCurrent = Math.max(0, mUrls.indexOf(current));
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_img_page);
		mViewPager = (ViewPager) findViewById(R.id.imgloder_viewpager);
		mIndexText = (TextView) findViewById(R.id.tv_count);
		findViewById(R.id.ivBack_img_vp).setOnClickListener(this);
	}

	@Override
	protected void initVolley() {
	}

	@Override
	protected void prepareData() {
		mViewPager.setAdapter(new ImgPagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Jumps without animation. showIndex is called directly so the counter is right before any
		// page change is reported.
		mViewPager.setCurrentItem(mCurrent, false);
		showIndex(mCurrent);
	}

	private void showIndex(int position) {
		// Position is zero-based, so position 1 of 3 shows 2/3.
		mIndexText.setText((position + 1) + "/" + mUrls.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack_img_vp) {
			finish();
		}
	}

	/** 每页一张图：本机文件或网络地址 */
	private class ImgPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = View.inflate(ImgPageActivity.this, R.layout.img_viewpager, null);
			ImageView iv = (ImageView) page.findViewById(R.id.img);
			String path = mUrls.get(position);
			// Paths starting with / are files on the device. Anything else goes through
			// MultiImageView.imageUri, which adds the server root to relative paths.
			if (path != null && path.startsWith("/")) {
				Glide.with(ImgPageActivity.this).load(new File(path)).placeholder(R.drawable.loading_before).into(iv);
			} else {
				Glide.with(ImgPageActivity.this).load(MultiImageView.imageUri(path)).placeholder(R.drawable.loading_before).into(iv);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
