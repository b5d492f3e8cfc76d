/*
 * Full-width popup with five share targets. Each button's view id maps to a SHARE_MEDIA value, and
 * onClick passes that value, together with the activity, to UMShareManager before dismissing the
 * popup.
 */
package com.miritix.k12ter.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.miritix.k12ter.R;
import com.miritix.k12ter.manager.UMShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 底部分享面板：点一个平台即把分享交给 UMShareManager 并关闭。
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private final Activity mActivity;

	public CustomShareBoard(Activity activity) {
		super(activity);
		this.mActivity = activity;
		View rootView = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		rootView.findViewById(R.id.qq).setOnClickListener(this);
		rootView.findViewById(R.id.qzone).setOnClickListener(this);
		rootView.findViewById(R.id.sina).setOnClickListener(this);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable with a background drawable lets the popup close on back or on a touch
		// outside it.
		setFocusable(true);
		// Translucent black behind the buttons.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform = null;
		// The ids here match the five buttons wired in the constructor.
		switch (v.getId()) {
		case R.id.wechat:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.wechat_circle:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.qq:
			platform = SHARE_MEDIA.QQ;
			break;
		case R.id.qzone:
			platform = SHARE_MEDIA.QZONE;
			break;
		case R.id.sina:
			platform = SHARE_MEDIA.SINA;
			break;
		}
		UMShareManager.getInstance(mActivity).postShare(mActivity, platform);
		// The board closes as soon as the share is handed off.
		dismiss();
	}
}
