/*
 * Sends every API call through one lazily created, static Volley queue and routes each successful
 * HTTP reply through handleReply. excuteString and excuteMultiPart build their request, attach a
 * listener that passes the raw text to handleReply and an ErrorListener for HTTP or transport
 * failures, then add it to the queue. Either path ends by calling onResponse or onErrorResponse on
 * the caller's ResultInterface. The instance from getInstance holds no state. Because the queue is
 * static, cancelAll reaches requests added by the static methods.
 */
package com.miritix.k12ter.networks;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.paramear.BaseParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 接口请求（Volley）：POST BaseParameter 的 JSON 到接口地址，应答 {"code","msg","data"}。
 * code 为 "0000" 时把 data 交给 onResponse；被拒绝、非 2xx 或网络失败时把 {"code","msg"} 交给 onErrorResponse。
 * 文件上传用 multipart/form-data：一段 "data" 为 BaseParameter 的 JSON，每个文件一段（段名 = map 的 key）。
 */
public class VolleyRequest {

    /** 成功的结果码 */
    private static final String CODE_SUCCESS = "0000";

    /**
     * Shared charset for encoding request bodies and as the fallback for decoding multipart
     * replies.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Timeout per attempt. With the retry policies below (0 retries, multiplier 1), a request
     * fails after one 15 s attempt.
     */
    private static final int TIMEOUT_MS = 15000;

    private static VolleyRequest instance;
    /**
     * Null until the first request. After that it is kept for the life of the process, which is
     * why cancelAll checks it.
     */
    private static RequestQueue mQueue;

    private VolleyRequest() {
    }

    public static synchronized VolleyRequest getInstance() {
        if (instance == null) {
            instance = new VolleyRequest();
        }
        return instance;
    }

    /**
     * Built from the application context, so the static field does not keep an activity alive. It
     * is synchronized so two first calls on different threads cannot create two queues.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mQueue;
    }

    /** 取消队列中的所有请求 */
    public void cancelAll() {
        if (mQueue != null) {
            // The filter accepts every request, so everything in the shared queue is cancelled,
            // whichever screen added it. Volley delivers no callback for a cancelled request.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /** 普通接口请求：body 为 BaseParameter 的 JSON */
    public static void excuteString(Context context, String url, BaseParameter parameter,
            final ResultInterface<JSONObject> callback) {
        // Serialized once here, so later changes to the parameter object do not alter this
        // request's body.
        final byte[] body = JSON.toJSONString(parameter).getBytes(UTF8);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleReply(response, callback);
            }
        }, new ErrorListener(callback)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }
        };
        // 同一地址的 POST 不缓存，否则 Volley 会让后来的请求等前一个完成
        request.setShouldCache(false);
        // No retries: a timed-out POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        getQueue(context).add(request);
    }

    /** 文件上传：multipart/form-data，"data" 段为 BaseParameter 的 JSON，每个文件一段 */
    public static void excuteMultiPart(Context context, String url, Map<String, File> files,
            BaseParameter parameter, final ResultInterface<JSONObject> callback) {
        // Only the JSON is serialized now. The files are read when Volley calls getBody on its
        // network thread, so they must still exist then, or the request fails.
        MultiPartRequest request = new MultiPartRequest(url, JSON.toJSONString(parameter), files,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleReply(response, callback);
                    }
                }, new ErrorListener(callback));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        getQueue(context).add(request);
    }

    /** 解析应答：code 为 0000 交出 data，否则交出 {code,msg} */
    private static void handleReply(String response, ResultInterface<JSONObject> callback) {
        JSONObject reply;
        try {
            // parseObject can throw on malformed text. Both that and a null result end in the
            // unparseable-reply error.
            reply = JSON.parseObject(response);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            // This local "-1" is the same code ErrorListener uses for network failures, so only
            // the message tells them apart.
            callback.onErrorResponse(error("-1", "服务器应答无法解析"));
            return;
        }
        // The code is compared as a string. A reply with a numeric code 0 becomes "0" and is not a
        // success, and neither is a missing code.
        if (CODE_SUCCESS.equals(reply.getString("code"))) {
            JSONObject data = reply.getJSONObject("data");
            // A success without a data object still yields an empty JSONObject, so onResponse
            // never gets null from here.
            callback.onResponse(data == null ? new JSONObject() : data);
        } else {
            // The server's code and msg are passed through as given. Either is null if the reply
            // lacks it.
            callback.onErrorResponse(error(reply.getString("code"), reply.getString("msg")));
        }
    }

    /**
     * Builds the {code,msg} object that every error callback in this class receives.
     */
    private static JSONObject error(String code, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        return json;
    }

    /** 非 2xx 或网络失败：有 JSON 应答体时用服务器的 code/msg，否则按错误类型给出信息 */
    private static class ErrorListener implements Response.ErrorListener {
        private final ResultInterface<JSONObject> callback;

        ErrorListener(ResultInterface<JSONObject> callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // networkResponse is set when the server answered with a non-2xx status. It is null
            // for timeouts and connection failures, which fall to the later branches.
            NetworkResponse nr = volleyError.networkResponse;
            if (nr != null) {
                // These defaults come from the HTTP status: a 500 gives code "500" and 服务器错误(500)
                // unless the body overrides them.
                String code = String.valueOf(nr.statusCode);
                String msg = "服务器错误(" + nr.statusCode + ")";
                try {
                    // parseCharset takes the Content-Type charset, or UTF-8 if none is given. An
                    // unknown charset name throws and lands in the catch below.
                    JSONObject body = JSON.parseObject(new String(nr.data,
                            HttpHeaderParser.parseCharset(nr.headers, "UTF-8")));
                    // The body's code replaces the status code only when the body also has a msg.
                    // A body with a code but no msg keeps both defaults.
                    if (body != null && body.getString("msg") != null) {
                        msg = body.getString("msg");
                        if (body.getString("code") != null) {
                            code = body.getString("code");
                        }
                    }
                } catch (Exception e) {
                    // 应答体不是 JSON：用状态码的信息
                }
                callback.onErrorResponse(error(code, msg));
            } else if (volleyError instanceof TimeoutError) {
                callback.onErrorResponse(error("-1", "网络连接超时"));
            } else if (volleyError instanceof NoConnectionError) {
                callback.onErrorResponse(error("-1", "网络连接失败，请检查网络"));
            } else {
                callback.onErrorResponse(error("-1", "网络请求失败"));
            }
        }
    }

    /** multipart/form-data 请求 */
    private static class MultiPartRequest extends Request<String> {
        /**
         * Fixed when the class loads, so every multipart request in the process uses the same
         * boundary. The uploaded bytes must not contain it.
         */
        private static final String BOUNDARY = "----k12terFormBoundary" + System.currentTimeMillis();
        private final Response.Listener<String> listener;
        private final String json;
        private final Map<String, File> files;

        MultiPartRequest(String url, String json, Map<String, File> files, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.listener = listener;
            this.json = json;
            this.files = files;
            // Caching is off here as it is for plain requests, so uploads neither come from the
            // cache nor wait on an identical pending request.
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The whole body, every file included, is assembled in memory before sending.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // The JSON "data" part is always first and is present even when files is null or
                // empty.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"data\"\r\n"
                        + "Content-Type: application/json; charset=UTF-8\r\n\r\n").getBytes(UTF8));
                out.write(json.getBytes(UTF8));
                out.write("\r\n".getBytes(UTF8));
                if (files != null) {
                    for (Map.Entry<String, File> entry : files.entrySet()) {
                        File file = entry.getValue();
                        // The map key becomes the field name and the file's own name the filename:
                        // key "img0" with file /x/a.png gives name="img0"; filename="a.png".
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\n"
                                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
                        // A missing or unreadable file throws here and fails the whole request
                        // through the catch below. The finally closes the stream even when a read
                        // fails.
                        InputStream in = new FileInputStream(file);
                        try {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes(UTF8));
                    }
                }
                // The closing delimiter ends with "--" to mark the end of the multipart body.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so the IOException is wrapped. It
                // reaches ErrorListener with no networkResponse, which gives the generic failure
                // message.
                throw new AuthFailureError("读取上传文件失败: " + e.getMessage());
            }
            return out.toByteArray();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // Uses the Content-Type charset, defaulting to UTF-8. An unsupported charset name
                // also falls back to UTF-8.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data, UTF8);
            }
            // Every 2xx body is delivered as success here. Whether the call succeeded is decided
            // later by handleReply from the code field.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
