/*
 * Holds one process-wide Umeng social controller and uses it to set the platform list, the share
 * content and posting. setShareContent fills any null field from app resources or the server
 * address before handing it to the controller. postShare reports the platform's result as a toast
 * on the context passed to that call.
 */
package com.miritix.k12ter.manager;

import android.content.Context;

import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.ToastView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享管理：配置分享平台、分享内容，并把分享交给友盟 SDK，结果以提示显示。
 */
public class UMShareManager {

	/**
	 * Created on the first getInstance call. Later calls return it and ignore their context
	 * argument.
	 */
	private static UMShareManager instance;
	private final UMSocialService mController;
	private final Context mContext;

	private UMShareManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to the activity that
		// first asked for it.
		mContext = context.getApplicationContext();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	public static synchronized UMShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new UMShareManager(context);
		}
		return instance;
	}

	/** 分享面板上的平台 */
	public void setConfigPlatforms() {
		mController.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
	}

	/** 分享内容，为 null 的部分取默认值 */
	public void setShareContent(String title, String content, String url, String imgUrl) {
		// Only null is replaced. An empty string is passed through as given. imgUrl has no
		// default.
		mController.setShareContent(title != null ? title : mContext.getString(R.string.app_name),
				content != null ? content : mContext.getString(R.string.about_we_str),
				url != null ? url : Globals.SERVER_URL, imgUrl);
	}

	/** 分享到某平台，显示平台的回复 */
	public void postShare(Context context, SHARE_MEDIA platform) {
		// The toast uses the caller's context, not the stored application context, so it belongs
		// to the screen that started the share.
		final Context cxt = context;
		mController.postShare(context, platform, new UMSocialService.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, String message) {
				// Any code other than the success constant counts as a failure, and the platform's
				// message is appended to the toast.
				if (eCode == UMSocialService.ST_CODE_SUCCESSED) {
					ToastView.makeText(cxt, "分享成功");
				} else {
					ToastView.makeText(cxt, "分享失败：" + message);
				}
			}
		});
	}
}
