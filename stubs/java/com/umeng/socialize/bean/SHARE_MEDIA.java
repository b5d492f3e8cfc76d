package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK: the share platforms the app offers.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
