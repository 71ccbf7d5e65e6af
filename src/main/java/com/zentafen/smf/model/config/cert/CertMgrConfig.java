/*
 * Collects the inputs for a certificate operation: which operation to run, one or several
 * certificate ids, an alias, a directory, a PIN and a device value, all public and mutable. One
 * constructor picks the operation. The other takes a PIN for the subclasses and leaves the
 * operation at its default.
 */
package com.zentafen.smf.model.config.cert;

import com.zentafen.smf.constant.CertMgrType;
import com.zentafen.smf.constant.CertOption;
import com.zentafen.smf.model.config.SmfApiConfig;

/**
 * 证书操作配置
 */
public class CertMgrConfig extends SmfApiConfig {

    /**
     * This default is what the PIN constructor leaves in place, since that constructor never
     * assigns the field.
     */
    public CertOption certOption = CertOption.CERTMGR_CERT_ENROLL;
    public String certId;
    public String certAlias;
    public String certDir;
    public String pin;
    public String[] certIds;
    public String devDfk;

    /**
     * 证书操作配置
     *
     * @param certOption 证书操作类型
     */
    public CertMgrConfig(CertOption certOption) {
        this.certOption = certOption;
    }

    /**
     * 证书操作配置，type 不被保存
     *
     * @param pin 商密盾密码
     */
    public CertMgrConfig(String pin, CertMgrType type) {
        // Because the type argument is dropped, SimpleCertMgrConfig and OfflineCertMgrConfig both
        // start as CERTMGR_CERT_ENROLL; call setCertOption to choose another operation.
        this.pin = pin;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public String getCertDir() {
        return certDir;
    }

    public String getCertId() {
        return certId;
    }

    public String[] getCertIds() {
        return certIds;
    }

    public CertOption getCertOption() {
        return certOption;
    }

    public String getDevDfk() {
        return devDfk;
    }

    public String getPin() {
        return pin;
    }


    /**
     * 设置证书别名
     *
     * @param certAlias 证书别名
     */
    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }


    /**
     * 设置证书目录
     *
     * @param certDir 证书目录
     */
    public void setCertDir(String certDir) {
        this.certDir = certDir;
    }

    /**
     * @see #setCertIds
     * @param certId 证书的 id
     */
    public void setCertId(String certId) {
        this.certId = certId;
    }

    /**
     * 设置证书 id 数组
     *
     * @param certIds 证书 id 数组
     * @return {@code this}
     */
    public CertMgrConfig setCertIds(String[] certIds) {
        // Independent of certId: setting one leaves the other as it was. The array is kept by
        // reference, and returning this lets calls be chained.
        this.certIds = certIds;
        return this;
    }

    public void setCertOption(CertOption certOption) {
        this.certOption = certOption;
    }

    public void setDevDfk(String devDfk) {
        this.devDfk = devDfk;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
