package com.miritix.k12ter.networks;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.util.ToastUtil;

/**
 * 接口错误处理：把 VolleyRequest 交给 onErrorResponse 的 {"code","msg"} 中的 msg 以 Toast 显示
 */
public class HttpResponseCallBackError {

    public static void doException(JSONObject error, Context context) {
        String msg = error == null ? null : error.getString("msg");
        ToastUtil.showShortToast(context, msg == null || msg.length() == 0 ? "请求失败" : msg);
    }
}
