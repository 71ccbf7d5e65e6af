/*
 * Command codes for the fast certificate operations; SimpleCertMgrApi passes one of these with
 * every certFastMgr call.
 */
package com.zentafen.smf.constant;

/**
 * 证书管理命令类型
 *
 */
public enum CertMgrCmdType {
    /**
     * 初始化授权
     **/
    INIT_AUTH(1),
    /**
     * 证书申请
     **/
    ENROLL_CERT(2),
    /**
     * 证书延期
     **/
    DELAY_CERT(3),
    /**
     * 证书注销
     */
    REVOKE_CERT(4),
    /**
     * 证书解锁
     */
    UNLOCK_CERT(5);

    public final int code;

    CertMgrCmdType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
