/*
 * Holds the device description sent with requests and builds it only once. initHeader fills a
 * single shared instance from AppUtil on the first call and returns that same object afterwards,
 * so every RequestData points at one header.
 */
package com.miritix.k12ter.networks.paramear;

import android.content.Context;

import com.miritix.k12ter.util.AppUtil;

public class BaseHeader {
    public String osType; // "1"代表Android
    public String osVer; // 版本号 生成：AppUtil.getVersionCode(context)
    public String phoneModel; // 手机型号 生成：AppUtil.getPhoneModel()
    public String imei; // 移动终端设备号 生成：AppUtil.getIMEI(context)
    public String imsi; // 国际移动用户识别码 生成：AppUtil.getIMSI(context)
    public String mac; // 手机硬件地址 生成：AppUtil.getMac(context)
    public String resolution; // 分辨率 生成：AppUtil.getScreenResolution(context)
    public String channelId; // 渠道

    private static BaseHeader mRequestHead; // 请求head是同一个不用每次都配

    /**
     * Synchronized so two threads making their first request cannot build two headers; the context
     * is used only on the first call, and later contexts are ignored.
     */
    public synchronized static BaseHeader initHeader(Context context) {
        if (mRequestHead == null) {
            mRequestHead = new BaseHeader();
            mRequestHead.osType = "1";
            mRequestHead.osVer = AppUtil.getVersionCode(context) + "";
            mRequestHead.phoneModel = AppUtil.getPhoneModel();
            mRequestHead.channelId = AppUtil.getMetaData(context, "channelKey");
            mRequestHead.imei = AppUtil.getIMEI(context);
            mRequestHead.imsi = AppUtil.getIMSI(context);
            mRequestHead.mac = AppUtil.getMac(context);
            mRequestHead.resolution = AppUtil.getScreenResolution(context);
        }

        return mRequestHead;
    }

}
