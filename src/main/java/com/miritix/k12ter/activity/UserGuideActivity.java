/*
 * Builds the guide pages once in prepareData. Every image except the last is a bare ImageView; the
 * last is a FrameLayout holding the image with an enter button over its bottom edge. The page list
 * backs the pager adapter, and a page-change listener checks the matching dot in the radio group.
 * The button is the only way out of the guide.
 */
package com.miritix.k12ter.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritix.k12ter.R;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动（未激活）时由启动页打开。几页图片左右滑动，下方圆点指示当前页；
 * 最后一页的按钮保存 activate = 1（已激活）并进入登录页
 */
public class UserGuideActivity extends BasicActivity {

	// 引导图片，每张一页（布局 activity_guide 的圆点与之一一对应）
	private static final int[] GUIDE_IMGS = { R.drawable.sp1, R.drawable.sp2, R.drawable.sp3, R.drawable.sp4 };

	private ViewPager vpGuide;
	private RadioGroup rgPoint;
	/**
	 * Filled once in prepareData and handed out unchanged by the adapter, so each page view is
	 * created only once.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void getIntentParams() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_guide);
		vpGuide = (ViewPager) findViewById(R.id.vpGuide_guide);
		rgPoint = (RadioGroup) findViewById(R.id.rgPoint_guide);
	}

	@Override
	protected void initVolley() {
	}

	@Override
	protected void prepareData() {
		for (int i = 0; i < GUIDE_IMGS.length; i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(GUIDE_IMGS[i]);
			// Every page except the last is the plain image.
			if (i < GUIDE_IMGS.length - 1) {
				pages.add(img);
			} else {
				// 最后一页：图片上加"进入"按钮
				FrameLayout last = new FrameLayout(this);
				last.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				Button btnIn = new Button(this);
				btnIn.setId(R.id.btn_next);
				btnIn.setBackgroundResource(R.drawable.gotoin);
				btnIn.setText(R.string.btn_next);
				btnIn.setTextColor(getResources().getColor(R.color.whites));
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// 80 dp converted to pixels; at density 2.0 this is 160 px above the bottom edge.
				lp.bottomMargin = (int) (80 * getResources().getDisplayMetrics().density);
				last.addView(btnIn, lp);
				btnIn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goLogin();
					}
				});
				pages.add(last);
			}
		}
		((RadioButton) rgPoint.getChildAt(0)).setChecked(true);

		// Dots are looked up by page position, so the layout needs at least as many radio buttons
		// as GUIDE_IMGS has entries. The first dot is checked by hand just before this because no
		// page-change event is reported for the first page.
		vpGuide.setAdapter(new GuidePagerAdapter());
		vpGuide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) rgPoint.getChildAt(position)).setChecked(true);
			}
		});
	}

	/**
	 * 激活并进入登录页
	 */
	private void goLogin() {
		// Saved before the login screen starts, so the flag is already in place when LoginActivity
		// runs.
		SharedPreferencesInfo.saveTagInt(getApplicationContext(), "activate", 1);
		startActivity(new Intent(UserGuideActivity.this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so pressing back in login does not
		// return here.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same prebuilt view is added each time; destroyItem removes it from the
			// container, which lets it be added again when the page returns.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
