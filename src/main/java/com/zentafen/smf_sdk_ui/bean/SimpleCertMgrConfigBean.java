/*
 * Serializable holder for certificate-manager settings: key store path, account credentials, app
 * id, certificate path and alias, server address and name, extensions, CertOption and an enabled
 * flag. Fields are public and each has a plain getter and setter with no checks, so null or empty
 * values pass through unchanged and any validation falls to the code that reads the bean.
 */
package com.zentafen.smf_sdk_ui.bean;

import com.zentafen.smf.constant.CertOption;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance travel as an Intent or Bundle extra; every field is
 * written out, the password too, since none is transient.
 */
public class SimpleCertMgrConfigBean implements Serializable {

    /**初始化 密钥保存路径**/
    public String keyStorePath;

    /**注册账号**/
    public String userId;

    /**账号密码**/
    public String password;

    /**用户唯一标记**/
    public String appId;

    /**证书路径**/
    public String certPath;

    /**服务地址**/
    public String serverUrl;

    /**服务名称**/
    public String serverName;

    /**证书别名**/
    public String keyAlias;

    /**证书拓展项**/
    public String[] extensions;

    /**证书发放类型**/
    public CertOption certOption;

    /**默认false**/
    public boolean enabled = false;

    public String getCertPath() {
        return certPath;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Returns the same array instance that was set, so changes made by either side show up for the
     * other.
     */
    public String[] getExtensions() {
        return extensions;
    }

    public CertOption getCertOption() {
        return certOption;
    }

    public String getPassword() {
        return password;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Stays false unless setEnabled(true) is called.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }

    public void setCertOption(CertOption certOption) {
        this.certOption = certOption;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
