/*
 * Inherits all its behavior from the Umeng WeChat callback activity, adding nothing.
 */
package com.miritix.k12ter.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
