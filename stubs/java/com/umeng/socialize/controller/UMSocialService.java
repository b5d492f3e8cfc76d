package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's share service (a share service that cannot be had here).
 * It keeps the share content and the configured platforms; posting a share reports that the
 * target app is not installed on this device, as the SDK does when the platform's app is missing.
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

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private String shareContent;

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		for (SHARE_MEDIA media : medias) {
			platforms.add(media);
		}
	}

	public void setShareContent(String title, String content, String targetUrl, String imageUrl) {
		this.shareContent = content;
	}

	/** The text a posted share carries. */
	public String getShareContent() {
		return shareContent;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		if (!platforms.contains(platform)) {
			listener.onComplete(platform, ST_CODE_NOT_INSTALLED, platform + " 未配置");
			return;
		}
		listener.onComplete(platform, ST_CODE_NOT_INSTALLED, platform + " 客户端未安装");
	}
}
