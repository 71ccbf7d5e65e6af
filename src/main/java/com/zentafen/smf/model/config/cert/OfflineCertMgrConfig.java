package com.zentafen.smf.model.config.cert;

import com.zentafen.smf.constant.CertMgrType;

/**
 * Offline certificate operations. It goes through the pin constructor, so certOption keeps the
 * enroll default and adminPin stays null until set.
 */
public class OfflineCertMgrConfig extends CertMgrConfig {

    public String adminPin;
    public String certDn;

    /**
     * 离线证书操作配置
     *
     * @param pin 普通管理员 pin
     * @param certDn 证书的 dn
     */
    public OfflineCertMgrConfig(String pin, String certDn) {
        super(pin, CertMgrType.CERT_MGR_OFFLINE);
        this.certDn = certDn;
    }

    public String getAdminPin() {
        return adminPin;
    }

    public String getCertDn() {
        return certDn;
    }

    /**
     * 设置 adminPin
     *
     * @param adminPin administrator pin
     */
    public void setAdminPin(String adminPin) {
        this.adminPin = adminPin;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }
}
