package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's share service (a share service that cannot be had here).
 * Posting a share reports that the target app is not installed on this device, as the SDK does
 * when the platform's app is missing.
 */
public class UMSocialService {

	/** Result code for a share that went through. */
	public static final int ST_CODE_SUCCESSED = 200;
	/** Result code when the platform's app is not installed. */
	public static final int ST_CODE_NOT_INSTALLED = 40002;

	/** What the platform answered to a posted share. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, String message);
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
	}

	public void setShareContent(String title, String content, String targetUrl, String imageUrl) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, ST_CODE_NOT_INSTALLED, platform + " 客户端未安装");
	}
}
