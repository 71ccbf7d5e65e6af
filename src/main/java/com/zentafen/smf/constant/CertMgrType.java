/*
 * Codes for the offline, online and simple certificate management modes.
 */
package com.zentafen.smf.constant;

/**
 * 证书管理类型
 *
 */
public enum CertMgrType {
    CERT_MGR_OFFLINE(0),
    CERT_MGR_ONLINE(1),
    CERT_MGR_SIMPLE(2);

    public final int code;

    CertMgrType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
