/*
 * Title bar built from titlebar_layout, with a centre title and left and right icons. Their text,
 * images and visibility come from TitleBarView XML attributes and can be changed later through the
 * setters. The constructor inflates the layout into this view, reads the attributes, then applies
 * them. Click listeners go on the layouts that wrap the icons, so the touch area is that of the
 * wrapper.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.k12ter.R;

public class TitleBarView extends RelativeLayout {

	private TextView mTvTitle;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private LinearLayout mLayout;
	private LinearLayout mRightLayout;

	/**
	 * @param context
	 * @param attrs
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.titlebar_layout, this, true);
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle_titlebar_layout);
		mLeftIcon = (ImageView) view
				.findViewById(R.id.ivBack_titlebar_layout_img);
		mRightIcon = (ImageView) view.findViewById(R.id.ivMenu_titlebar_layout);
		// Looking up through this works the same as through view, because inflate attached the
		// layout to this.
		mLayout = (LinearLayout) findViewById(R.id.ivBack_titlebar_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.iv_titlebar_layout_right_imgs);

		// 按TitleBarView属性的下标读取
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TitleBarView);
		// -1 means the attribute is not set.
		int titleStringId = array.getResourceId(R.styleable.TitleBarView_titleText, -1);
		int leftIconresId = array.getResourceId(R.styleable.TitleBarView_leftIcon, -1);
		int rightIconresId = array.getResourceId(R.styleable.TitleBarView_rightIcon, -1);

		// The title is shown by default; the icons are not forced visible unless a flag or a
		// resource is given.
		boolean showTitleText = array.getBoolean(R.styleable.TitleBarView_showTitleText, true);
		boolean showLeftIcon = array.getBoolean(R.styleable.TitleBarView_showLeftIcon, false);
		boolean showRightIcon = array.getBoolean(R.styleable.TitleBarView_showRightIcon, false);
		// Every value is copied out before recycle, because the array must not be used after it is
		// returned.
		array.recycle();
		if (titleStringId != -1) {
			setTitle(titleStringId);
		}
		this.setTitleTextVisibility(showTitleText);
		// An icon is made visible if its show flag is true or an icon resource is given; for
		// example, rightIcon set with showRightIcon false still shows. With neither, no visibility
		// call is made and the layout's own setting stays.
		if (showLeftIcon || leftIconresId != -1) {
			if (leftIconresId != -1) {
				this.setLeftIcon(leftIconresId);
			}
			this.setLeftIconVisibility(true);
		}
		if (showRightIcon || rightIconresId != -1) {
			if (rightIconresId != -1) {
				this.setRightIcon(rightIconresId);
			}
			this.setRightIconVisibility(true);
		}
	}

	public void setTitle(int resId) {
		mTvTitle.setText(resId);
	}

	public void setTitle(CharSequence text) {
		mTvTitle.setText(text);
	}

	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	public void setRightIcon(int resId) {
		mRightIcon.setImageResource(resId);
	}

	/**
	 * The listener goes on the wrapping layout, so a tap anywhere in it counts, even while the
	 * icon is INVISIBLE.
	 */
	public void setLeftIconClickListener(View.OnClickListener listener) {
		mLayout.setOnClickListener(listener);
	}

	public void setRightIconClickListener(View.OnClickListener listener) {
		mRightLayout.setOnClickListener(listener);
	}

	public void setTitleTextVisibility(boolean show) {
		// Hidden parts use INVISIBLE rather than GONE, so they keep their space and the rest of
		// the bar does not shift.
		if (show == false) {
			mTvTitle.setVisibility(View.INVISIBLE);
		} else {
			mTvTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftIconVisibility(boolean show) {
		if (show == false) {
			mLeftIcon.setVisibility(View.INVISIBLE);
		} else {
			mLeftIcon.setVisibility(View.VISIBLE);
		}

	}

	public void setRightIconVisibility(boolean show) {
		if (show == false) {
			mRightIcon.setVisibility(View.INVISIBLE);
		} else {
			mRightIcon.setVisibility(View.VISIBLE);
		}
	}

}
