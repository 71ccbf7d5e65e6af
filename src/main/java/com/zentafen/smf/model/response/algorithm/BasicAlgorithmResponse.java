/*
 * Carries the outputs of cryptographic operations, such as the cipher context, ciphertext, digest
 * and random bytes, on top of the base status fields. Most of its own setters return void. The
 * exceptions are setRandom and the overridden base setters, which return this class so calls can
 * be chained.
 */
package com.zentafen.smf.model.response.algorithm;

import com.zentafen.smf.model.response.BaseResponse;

/**
 * @description: 密码运算响应
 **/
public class BasicAlgorithmResponse extends BaseResponse {
    public byte[] cctx;
    /** 密文 */
    public byte[] cipherText;
    public byte[] cipherVerifyFlag;
    /** 摘要信息 */
    public byte[] digestText;
    /** 随机数 */
    public byte[] random;
    public byte[] session_key_heft;

    public byte[] getCctx() {
        return cctx;
    }

    public void setCctx(byte[] cctx) {
        this.cctx = cctx;
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public void setCipherText(byte[] cipherText) {
        this.cipherText = cipherText;
    }

    public byte[] getCipherVerifyFlag() {
        return cipherVerifyFlag;
    }

    public void setCipherVerifyFlag(byte[] cipherVerifyFlag) {
        this.cipherVerifyFlag = cipherVerifyFlag;
    }

    public byte[] getDigestText() {
        return digestText;
    }

    public void setDigestText(byte[] digestText) {
        this.digestText = digestText;
    }

    public byte[] getRandom() {
        return random;
    }

    public BasicAlgorithmResponse setRandom(byte[] random) {
        this.random = random;
        return this;
    }

    public byte[] getSession_key_heft() {
        return session_key_heft;
    }

    public void setSession_key_heft(byte[] session_key_heft) {
        this.session_key_heft = session_key_heft;
    }

    @Override
    public String toString() {
        // Prints only the status code and none of the byte-array fields, so a logged response
        // never shows ciphertext, digests or random bytes.
        return "BasicAlgorithmResponse { code= " + code + " }";
    }

    @Override
    public BasicAlgorithmResponse clone() {
        try {
            // Object.clone makes a shallow copy: the clone shares every byte array with the
            // original, so writing into one array's contents changes both objects.
            return (BasicAlgorithmResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overridden only to narrow the return type. setCtx and setSdkVersion are not overridden, so a
     * chain that passes through either of them continues as BaseResponse.
     */
    @Override
    public BasicAlgorithmResponse setCode(int code) {
        super.setCode(code);
        return this;
    }

    @Override
    public BasicAlgorithmResponse setMsg(String msg) {
        super.setMsg(msg);
        return this;
    }

    @Override
    public BasicAlgorithmResponse setDetailMsg(String detailMsg) {
        super.setDetailMsg(detailMsg);
        return this;
    }
}
