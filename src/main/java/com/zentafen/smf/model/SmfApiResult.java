/*
 * Carries the outcome of one SMF interface call: a status code, where only 0 counts as success in
 * isSuccess, plus a message and whichever payload fields the call fills. Every field is public and
 * also has a getter and a setter, and most setters return this so a result can be built in one
 * chained expression. Fields that a call does not set keep the Java defaults: null for objects and
 * arrays, 0 for numbers.
 */
package com.zentafen.smf.model;

import com.zentafen.smf.constant.CertStatus;

/**
 * <code>SmfApiResult</code>
 * <p>
 * SMF接口返回结果封装类
 */
public class SmfApiResult {
    public int code; // 返回代码(0表示成功)

    public String message; // 消息说明

    public String data; // 正常明文数据

    public String signedMsg; // 签名消息

    public String b64PublicKey; // base64的公钥

    public String b64Cert; // base64编码的证书

    public String certCid; // 证书cid

    public String pkcs7Msg; // 签名消息

    /**
     * Byte array fields start null, and their getters return null rather than an empty array,
     * unlike ReturnByteArray.getValue.
     */
    public byte[] original;

    public byte[] digestText;

    public byte[] cipherText;

    public int sendLength;

    public int retryCount;

    public double spendTimes;

    public int socket;

    public byte[] cipher_verify_flag;

    public byte[] session_heft;

    public int leftDays;

    public String certList;

    public String certInfo;

    public CertStatus certStatus;

    public String revokeMessage;

    public byte[] address;

    public byte[] receiveMsg;

    public double speed;

    public byte[] certRequest;

    public byte[] authResp;

    public byte[] sctx;

    public byte[] cctx;

    public byte[] ctx;

    public byte[] dctx;

    public byte[] random;

    public String detail_message;

    public String sdkVersion;

    /**
     * Leaves code at 0, so a result built this way reports success until setCode gives another
     * value.
     */
    public SmfApiResult() {
    }

    /**
     * Sets only the code; message and every payload stay null or 0.
     */
    public SmfApiResult(int code) {
        this.code = code;
    }

    public SmfApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 判断请求结果是否成功
     */
    public boolean isSuccess() {
        // Any nonzero code, negative or positive, counts as failure.
        return code == 0;
    }

    /**
     * The getter's name differs from its field: getEncData reads b64EncData, which setB64EncData
     * writes.
     */
    public String getEncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }

    /**
     * Declared here among the methods, but like every other field it is public and null until set.
     */
    public String b64EncData;


    public int getCode() {
        return code;
    }

    /**
     * Returns this, as most setters here do, so calls chain, e.g. new
     * SmfApiResult().setCode(0).setData(text).
     */
    public SmfApiResult setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SmfApiResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getData() {
        return data;
    }

    public SmfApiResult setData(String data) {
        this.data = data;
        return this;
    }

    public String getSignedMsg() {
        return signedMsg;
    }

    public SmfApiResult setSignedMsg(String signedMsg) {
        this.signedMsg = signedMsg;
        return this;
    }

    public String getB64PublicKey() {
        return b64PublicKey;
    }

    public SmfApiResult setB64PublicKey(String b64PublicKey) {
        this.b64PublicKey = b64PublicKey;
        return this;
    }

    public String getB64Cert() {
        return b64Cert;
    }

    public SmfApiResult setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
        return this;
    }

    public String getCertCid() {
        return certCid;
    }

    public SmfApiResult setCertCid(String certCid) {
        this.certCid = certCid;
        return this;
    }

    public String getPkcs7Msg() {
        return pkcs7Msg;
    }

    public SmfApiResult setPkcs7Msg(String pkcs7Msg) {
        this.pkcs7Msg = pkcs7Msg;
        return this;
    }

    public byte[] getOriginal() {
        return original;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later writes to that array show
     * through getOriginal; the other byte[] setters work the same way.
     */
    public SmfApiResult setOriginal(byte[] original) {
        this.original = original;
        return this;
    }

    public byte[] getDigestText() {
        return digestText;
    }

    public SmfApiResult setDigestText(byte[] digestText) {
        this.digestText = digestText;
        return this;
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public SmfApiResult setCipherText(byte[] cipherText) {
        this.cipherText = cipherText;
        return this;
    }

    /**
     * The accessor name is camel case while the field is cipher_verify_flag; both reach the same
     * array.
     */
    public byte[] getCipherVerifyFlag() {
        return this.cipher_verify_flag;
    }

    public SmfApiResult setCipherVerifyFlag(byte[] cipher_verify_flag) {
        this.cipher_verify_flag = cipher_verify_flag;
        return this;
    }

    public int getLeftDays() {
        return leftDays;
    }

    public SmfApiResult setLeftDays(int leftDays) {
        this.leftDays = leftDays;
        return this;
    }

    /**
     * The name keeps the field's underscore form, unlike most other accessors here.
     */
    public byte[] getSession_heft() {
        return this.session_heft;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be used inside a setter chain.
     */
    public void setSession_heft(byte[] session_heft) {
        this.session_heft = session_heft;
    }

    public String getCertList() {
        return certList;
    }

    public SmfApiResult setCertList(String certList) {
        this.certList = certList;
        return this;
    }

    public String getCertInfo() {
        return certInfo;
    }

    public SmfApiResult setCertInfo(String certInfo) {
        this.certInfo = certInfo;
        return this;
    }

    /**
     * Null until set, since no constructor fills it; callers that read the status must allow for
     * that.
     */
    public CertStatus getCertStatus() {
        return certStatus;
    }

    public SmfApiResult setCertStatus(CertStatus certStatus) {
        this.certStatus = certStatus;
        return this;
    }

    public String getRevokeMessage() {
        return revokeMessage;
    }

    public SmfApiResult setRevokeMessage(String revokeMessage) {
        this.revokeMessage = revokeMessage;
        return this;
    }

    public byte[] getAddress() {
        return address;
    }

    public SmfApiResult setAddress(byte[] address) {
        this.address = address;
        return this;
    }

    public byte[] getReceiveMsg() {
        return receiveMsg;
    }

    public SmfApiResult setReceiveMsg(byte[] receiveMsg) {
        this.receiveMsg = receiveMsg;
        return this;
    }

    public double getSpendTimes() {
        return spendTimes;
    }

    public SmfApiResult setSpendTimes(double spendTimes) {
        this.spendTimes = spendTimes;
        return this;
    }

    public int getSendLength() {
        return sendLength;
    }

    /**
     * sendLength and retryCount are plain ints that default to 0, so an unset count looks the same
     * as a real 0.
     */
    public SmfApiResult setSendLength(int sendLength) {
        this.sendLength = sendLength;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public SmfApiResult setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getSocket() {
        return socket;
    }

    public SmfApiResult setSocket(int socket) {
        this.socket = socket;
        return this;
    }

    public double getSpeed() {
        return speed;
    }

    public SmfApiResult setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    public byte[] getCertRequest() {
        return certRequest;
    }

    public SmfApiResult setCertRequest(byte[] certRequest) {
        this.certRequest = certRequest;
        return this;
    }

    public byte[] getAuthResp() {
        return authResp;
    }

    public SmfApiResult setAuthResp(byte[] authResp) {
        this.authResp = authResp;
        return this;
    }

    public byte[] getSctx() {
        return sctx;
    }

    /**
     * sctx, cctx, ctx and dctx are four separate arrays; setting one leaves the others unchanged.
     */
    public SmfApiResult setSctx(byte[] sctx) {
        this.sctx = sctx;
        return this;
    }

    public byte[] getCctx() {
        return cctx;
    }

    public SmfApiResult setCctx(byte[] cctx) {
        this.cctx = cctx;
        return this;
    }

    public byte[] getCtx() {
        return ctx;
    }

    public SmfApiResult setCtx(byte[] ctx) {
        this.ctx = ctx;
        return this;
    }

    public byte[] getDctx() {
        return dctx;
    }

    public SmfApiResult setDctx(byte[] dctx) {
        this.dctx = dctx;
        return this;
    }

    public byte[] getRandom() {
        return random;
    }

    public SmfApiResult setRandom(byte[] random) {
        this.random = random;
        return this;
    }

    /**
     * Reads detail_message, which is separate from message; setting one leaves the other
     * unchanged.
     */
    public String getDetailMessage() {
        return detail_message;
    }

    public SmfApiResult setDetailMessage(String detail_message) {
        this.detail_message = detail_message;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Like the other setters, it overwrites without checking, so passing null clears the value.
     */
    public SmfApiResult setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

}
