/*
 * Builds the request envelope for one server call. The constructor stamps a random message id, the
 * saved account, the app version code and the requester and target identifiers, and attaches a
 * RequestData holding the shared device header. WebServiceIf then puts the caller's RequestBody
 * into that RequestData before handing the whole object to VolleyRequest. sid and enyData stay
 * null and signature stays empty unless set later through their setters.
 */
package com.miritix.k12ter.networks.paramear;

import android.content.Context;

import com.miritix.k12ter.util.AppUtil;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.util.UUID;

public class BaseParameter {
    private String msgId;
    private String rid;// 请求方ID
    private String sid;// 会话标识
    private String rver;// 请求方版本
    private String tid;// 目标IF
    private String tver;// 目标版本
    private String sver;// 安装包版本
    private String useraccount;// 用户账号
    private RequestData data;// 请求数据
    private String enyData;// 加密数据
    private String signature;// 签名
    private String clientOSType;

    public BaseParameter(Context context, String rid, String tid, String version) {
        // A new UUID per instance, so each envelope carries a distinct message id even when the
        // same body is sent twice.
        this.msgId = UUID.randomUUID().toString();
        // Read from shared preferences at construction, so an account saved after this point is
        // not seen by this envelope.
        this.useraccount = SharedPreferencesInfo.getTagString(context, "lkass_account");
        this.rid = "APP_Test";
        this.rid = rid;
        this.tid = tid;
        this.sver = AppUtil.getVersionCode(context) + "";
        this.clientOSType = "ANDROID";
        // Requester and target versions always match: either both take the given version or both
        // default to V1000.
        if (version != null) {
            this.tver = version;
            this.rver = version;
        } else {
            this.tver = "V1000";
            this.rver = "V1000";
        }
        // RequestData is an inner class, so it can only be created through an outer BaseParameter,
        // as here.
        this.data = new RequestData(context);
        this.signature = "";
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRver() {
        return rver;
    }

    public void setRver(String rver) {
        this.rver = rver;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTver() {
        return tver;
    }

    public void setTver(String tver) {
        this.tver = tver;
    }

    public String getSver() {
        return sver;
    }

    public void setSver(String sver) {
        this.sver = sver;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public RequestData getData() {
        return data;
    }

    public void setData(RequestData data) {
        this.data = data;
    }

    public String getEnyData() {
        return enyData;
    }

    public void setEnyData(String enyData) {
        this.enyData = enyData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public class RequestData {
        public BaseHeader header;
        public RequestBody data;

        public RequestData(Context context) {
            // Reuses the process-wide header from BaseHeader, so changing a field on it affects
            // every later request.
            this.header = BaseHeader.initHeader(context);
        }

        public BaseHeader getHeader() {
            return header;
        }

        public void setHeader(BaseHeader header) {
            this.header = header;
        }

        public RequestBody getData() {
            return data;
        }

        public void setData(RequestBody data) {
            this.data = data;
        }

    }

}
