/*
 * Holds the status fields that every SDK response carries: a numeric code, messages, a context
 * byte array and an SDK version. The setters return the object so calls can be chained, and
 * subclasses add their own fields and narrow the setter return types.
 */
package com.zentafen.smf.model.response;

/**
 * @description: 基础SDK返回码实体
 **/
public class BaseResponse implements Cloneable {
    public int code = 0;
    public String msg;
    public String detailMsg;
    public byte[] ctx;
    public String sdkVersion;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDetailMsg() {
        return detailMsg;
    }

    public byte[] getCtx() {
        return ctx;
    }

    /**
     * Zero means success, and code starts at 0, so a fresh response reports success until a
     * non-zero code is set.
     */
    public boolean isSuccessful() {
        return code == 0;
    }

    public BaseResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public BaseResponse setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public BaseResponse setDetailMsg(String detailMsg) {
        this.detailMsg = detailMsg;
        return this;
    }

    public BaseResponse setCtx(byte[] ctx) {
        this.ctx = ctx;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public BaseResponse setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }
}
