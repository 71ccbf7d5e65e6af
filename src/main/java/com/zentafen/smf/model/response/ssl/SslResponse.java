/*
 * Holds the results of SSL communication calls: a session context, a client address, received
 * bytes, a socket number and a sent length, on top of the base status fields. Its own setters
 * return void and it does not override the base setters, so any chained call ends up typed as
 * BaseResponse.
 */
package com.zentafen.smf.model.response.ssl;

import com.zentafen.smf.model.response.BaseResponse;

import java.util.Arrays;

/**
 * @description: SSL通讯响应
 **/
public class SslResponse extends BaseResponse {
    public byte[] sctx;
    public byte[] address;
    public byte[] receiveMsg;
    public int socket;
    public int sendLength;

    /**
     * 创建SSL通讯响应数据
     */
    public SslResponse() {
    }

    public byte[] getSctx() {
        return this.sctx;
    }

    public void setSctx(byte[] sctx) {
        this.sctx = sctx;
    }

    public byte[] getAddress() {
        return this.address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public byte[] getReceiveMsg() {
        return this.receiveMsg;
    }

    public void setReceiveMsg(byte[] receiveMsg) {
        this.receiveMsg = receiveMsg;
    }

    public int getSocket() {
        return this.socket;
    }

    public void setSocket(int socket) {
        this.socket = socket;
    }

    public int getSendLength() {
        return this.sendLength;
    }

    public void setSendLength(int sendLength) {
        this.sendLength = sendLength;
    }

    @Override
    public String toString() {
        // Prints every field, including the base ones. Byte arrays go through Arrays.toString, so
        // received data appears as a list of signed decimal bytes, and a null array prints as
        // null.
        return "SslResponse{" +
                "sctx=" + Arrays.toString(sctx) +
                ", address=" + Arrays.toString(address) +
                ", receiveMsg=" + Arrays.toString(receiveMsg) +
                ", socket=" + socket +
                ", sendLength=" + sendLength +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", detailMsg='" + detailMsg + '\'' +
                ", ctx=" + Arrays.toString(ctx) +
                ", sdkVersion='" + getSdkVersion() + '\'' +
                '}';
    }

    @Override
    public SslResponse clone() {
        try {
            // Makes a shallow copy, so the clone shares sctx, receiveMsg and the other arrays with
            // the original.
            return (SslResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
