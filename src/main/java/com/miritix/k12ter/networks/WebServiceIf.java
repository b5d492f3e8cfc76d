/*
 * Routes every server call of the app through one endpoint. Each public wrapper pairs the fixed
 * requester id "APP_Test" with its own interface code and a null version, and hands them to one of
 * the two excuteRequest overloads. Each call builds a fresh BaseParameter, which stamps a message
 * id, the saved account and the shared device header. The caller's RequestBody goes inside its
 * data section, and the envelope is passed to VolleyRequest with Globals.IF_URL. Calls differ only
 * by the interface code carried as the target id, and results come back through the caller's
 * ResultInterface callback.
 */
package com.miritix.k12ter.networks;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.paramear.BaseParameter;
import com.miritix.k12ter.networks.paramear.RequestBody;

import java.io.File;
import java.util.Map;

public class WebServiceIf {
    // 从服务器获取版本号信息
    public static void getVersionInfo(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        // Passing null as the version makes BaseParameter fall back to V1000 for both the
        // requester and target versions; every wrapper here passes null.
        excuteRequest(context, body, "APP_Test", "IF00000002", null, callbackIf);
    }

    // 发送建议到服务器
    public static void sendFeedBack(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF00000005", null, callbackIf);
    }

    // 班级课程
    public static void getSchoolCourse(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF00000003", null, callbackIf);
    }

    // 学校搜索
    public static void serachSchoolSite(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF00000006", null, callbackIf);
    }

    // 登录
    public static void login(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01010001", null, callbackIf);
    }

    // 上传头像接口
    public static void saveHead(Context cxt, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(cxt, body, "APP_Test", "IF01020003", null, callbackIf);
    }

    // 获取老师 年级 班级 课程
    public static void teacher_upcs(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01020001", null, callbackIf);
    }

    // 发布通知 首页发布通知
    public static void releasing_notices(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01030001", null, callbackIf);
    }

    // 发布通知 首页上拉刷新数据
    public static void releasing_notices_main(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01030002", null, callbackIf);
    }

    // 发布作业 首页发布作业和通知查询
    public static void post_operation(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01040001", null, callbackIf);
    }

    // 发布作业 上拉刷新
    public static void post_operation_main(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01040002", null, callbackIf);
    }

    // 注册发布通知中的查询所有老师
    public static void school_all_teacher(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01020002", null, callbackIf);// 注册发布通知里的老师查询接口
    }

    /**
     * 上传文件
     **/
    public static void upload_file(Context context, Map<String, File> files, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        // The only wrapper that takes files; it goes to the multipart overload, which sends the
        // file map beside the same JSON envelope.
        excuteRequest(context, files, body, "APP_Test", "IF00000004", null, callbackIf);
    }

    /**
     * 向服务器发送班级动态
     **/
    public static void sendClassesDynamics(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050001", null, callbackIf);
    }

    /**
     * 查询班级动态
     **/
    public static void serachCircleTrends(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050002", null, callbackIf);
    }

    /**
     * 删除圈子
     **/
    public static void deleteCircleTrends(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050004", null, callbackIf);
    }

    /**
     * 评论圈子
     **/
    public static void trendsComment(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050003", null, callbackIf);
    }

    /**
     * 圈子赞
     **/
    public static void TrendsCircleLike(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050006", null, callbackIf);
    }

    /**
     * 取消赞
     **/
    public static void removeCircleLike(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050007", null, callbackIf);
    }

    /**
     * 删除评论
     **/
    public static void deleteComments(Context context, RequestBody body, ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, body, "APP_Test", "IF01050005", null, callbackIf);
    }

    /**
     * 请求execute
     **/
    public static void excuteRequest(Context context, RequestBody body, String rId, String iF, String version, ResultInterface<JSONObject> callbackIf) {
        // The interface code becomes the envelope's target id, and a null version defaults to
        // V1000, so a caller wanting another version must pass it here.
        BaseParameter parameter = new BaseParameter(context, rId, iF, version);
        // The body becomes the data field of the envelope's RequestData, next to the shared device
        // header; without this step the request carries a null body.
        parameter.getData().setData(body);
        // Every interface posts to the same Globals.IF_URL; only the envelope differs between
        // interfaces.
        VolleyRequest.excuteString(context, Globals.IF_URL, parameter, callbackIf);
    }

    /***
     * 文件上传请求execute
     **/
    public static void excuteRequest(Context context, Map<String, File> files, RequestBody body, String rId,
                                     String iF, String version, ResultInterface<JSONObject> callbackIf) {
        // Built exactly as in the plain overload, so file uploads carry the same envelope fields
        // and defaults.
        BaseParameter parameter = new BaseParameter(context, rId, iF, version);
        parameter.getData().setData(body);
        // Only the transport differs: the files map goes to excuteMultiPart instead of a string
        // request.
        VolleyRequest.excuteMultiPart(context, Globals.IF_URL, files, parameter, callbackIf);
    }
}
