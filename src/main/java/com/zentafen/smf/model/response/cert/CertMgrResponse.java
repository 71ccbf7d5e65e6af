/*
 * Collects the results of certificate management calls: certificate identifiers and texts,
 * encrypted and signed data, status, remaining days, PIN retry count and two speed figures,
 * alongside the base status fields. Every setter declared or overridden here returns this instance
 * for chaining. Several byte-array fields are filled from Strings by their setters, so callers
 * pass in text and read back bytes. Getters return the stored reference directly.
 */
package com.zentafen.smf.model.response.cert;

import com.zentafen.smf.constant.CertStatus;
import com.zentafen.smf.model.response.BaseResponse;

import java.util.Arrays;

/**
 * @description: 证书管理响应
 **/
public class CertMgrResponse extends BaseResponse {
    public byte[] authResp;
    public String certCid;
    public String certInfo;
    /** 证书列表 */
    public byte[] certList;
    /** 证书申请 */
    public byte[] certReq;
    /** 证书状态 */
    public CertStatus certStatus = CertStatus.NOT_FOUND;
    /** 密文数据 */
    public byte[] cipherText;
    public String data;
    public String encCert;
    public String encPubkey;
    /** 证书剩余天数 */
    public int leftDays;
    public byte[] originData;
    public byte[] pkcs7Msg;
    /** pin码剩余重试次数 */
    public int retryCount;
    public String revokeMessage;
    public String signCert;
    public String signPubkey;
    public byte[] signedMsg;
    /**
     * Plain doubles with no unit fixed by this class; both stay 0.0 until set.
     */
    public double speed;
    public double speedTimes;

    /**
     * 创建证书管理响应数据
     */
    public CertMgrResponse() {
    }

    public byte[] getAuthResp() {
        return this.authResp;
    }

    public CertMgrResponse setAuthResp(byte[] authResp) {
        this.authResp = authResp;
        return this;
    }

    public String getCertCid() {
        return this.certCid;
    }

    public CertMgrResponse setCertCid(String certCid) {
        this.certCid = certCid;
        return this;
    }

    public String getCertInfo() {
        return this.certInfo;
    }

    public CertMgrResponse setCertInfo(String certInfo) {
        this.certInfo = certInfo;
        return this;
    }

    public byte[] getCertList() {
        return this.certList;
    }

    /**
     * String.getBytes uses the platform default charset, so the stored bytes depend on the JVM's
     * default encoding. A null argument throws NullPointerException instead of clearing the field.
     */
    public CertMgrResponse setCertList(String certList) {
        this.certList = certList.getBytes();
        return this;
    }

    public byte[] getCertReq() {
        return this.certReq;
    }

    /**
     * Uses the same conversion as setCertList: default-charset bytes, with null rejected by a
     * NullPointerException.
     */
    public CertMgrResponse setCertReq(String certReq) {
        this.certReq = certReq.getBytes();
        return this;
    }

    /**
     * Returns NOT_FOUND until setCertStatus is called, because the field starts with that value.
     */
    public CertStatus getCertStatus() {
        return this.certStatus;
    }

    /**
     * Accepts null, which replaces the NOT_FOUND default and makes getCertStatus return null.
     */
    public CertMgrResponse setCertStatus(CertStatus certStatus) {
        this.certStatus = certStatus;
        return this;
    }

    public byte[] getCipherText() {
        return this.cipherText;
    }

    public CertMgrResponse setCipherText(byte[] cipherText) {
        this.cipherText = cipherText;
        return this;
    }

    public String getData() {
        return this.data;
    }

    public CertMgrResponse setData(String data) {
        this.data = data;
        return this;
    }

    public String getEncCert() {
        return this.encCert;
    }

    public CertMgrResponse setEncCert(String encCert) {
        this.encCert = encCert;
        return this;
    }

    public String getEncPubkey() {
        return this.encPubkey;
    }

    public CertMgrResponse setEncPubkey(String encPubkey) {
        this.encPubkey = encPubkey;
        return this;
    }

    public int getLeftDays() {
        return this.leftDays;
    }

    public CertMgrResponse setLeftDays(int leftDays) {
        this.leftDays = leftDays;
        return this;
    }

    public byte[] getOriginData() {
        return this.originData;
    }

    /**
     * Stores the default-charset bytes of the text; for example, "ab" becomes the two bytes 97 and
     * 98 under any ASCII-compatible default.
     */
    public CertMgrResponse setOriginData(String originData) {
        this.originData = originData.getBytes();
        return this;
    }

    public byte[] getPkcs7Msg() {
        return this.pkcs7Msg;
    }

    /**
     * Text goes in and bytes come out: the getter returns the converted array, not the original
     * String.
     */
    public CertMgrResponse setPkcs7Msg(String pkcs7Msg) {
        this.pkcs7Msg = pkcs7Msg.getBytes();
        return this;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public CertMgrResponse setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public String getRevokeMessage() {
        return this.revokeMessage;
    }

    public CertMgrResponse setRevokeMessage(String revokeMessage) {
        this.revokeMessage = revokeMessage;
        return this;
    }

    public String getSignCert() {
        return this.signCert;
    }

    public CertMgrResponse setSignCert(String signCert) {
        this.signCert = signCert;
        return this;
    }

    public String getSignPubkey() {
        return this.signPubkey;
    }

    public CertMgrResponse setSignPubkey(String signPubkey) {
        this.signPubkey = signPubkey;
        return this;
    }

    public byte[] getSignedMsg() {
        return this.signedMsg;
    }

    /**
     * Like the other String-taking setters, this throws NullPointerException on null because
     * getBytes is called unconditionally.
     */
    public CertMgrResponse setSignedMsg(String signedMsg) {
        this.signedMsg = signedMsg.getBytes();
        return this;
    }

    public double getSpeed() {
        return this.speed;
    }

    public CertMgrResponse setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    public double getSpeedTimes() {
        return this.speedTimes;
    }

    public CertMgrResponse setSpeedTimes(double speedTimes) {
        this.speedTimes = speedTimes;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the base fields, with ctx shown through Arrays.toString as a bracketed list
        // of signed byte values, or as null. None of the certificate fields are included.
        return "CertMgrResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", detailMsg='" + detailMsg + '\'' +
                ", ctx=" + Arrays.toString(ctx) +
                '}';
    }

    @Override
    public CertMgrResponse clone() {
        try {
            // Object.clone copies primitive fields by value and shares all reference fields, byte
            // arrays included, with the original.
            return (CertMgrResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public CertMgrResponse setCode(int code) {
        super.setCode(code);
        return this;
    }

    @Override
    public CertMgrResponse setMsg(String msg) {
        super.setMsg(msg);
        return this;
    }

    @Override
    public CertMgrResponse setDetailMsg(String detailMsg) {
        super.setDetailMsg(detailMsg);
        return this;
    }

    /**
     * Overridden so that setCtx keeps a CertMgrResponse chain going instead of dropping back to
     * BaseResponse.
     */
    @Override
    public CertMgrResponse setCtx(byte[] ctx) {
        super.setCtx(ctx);
        return this;
    }
}
