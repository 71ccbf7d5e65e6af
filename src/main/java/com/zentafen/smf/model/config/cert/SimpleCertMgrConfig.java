/*
 * Adds password-login fields to the certificate settings: an account and password set by the
 * constructor, plus optional extra info and a third-party flag set later.
 */
package com.zentafen.smf.model.config.cert;

import com.zentafen.smf.constant.CertMgrType;

public class SimpleCertMgrConfig extends CertMgrConfig {

    public String userAccount;
    public String userPwd;
    public String authExt;
    /**
     * Starts false, like the flag in PwdDoAuthConfig, and only setThirdAuth changes it.
     */
    public boolean thirdAuth = false;

    /**
     * 简易证书操作配置
     *
     * @param pin 商密盾密码
     * @param userAccount 用户名
     * @param userPwd 密码
     */
    public SimpleCertMgrConfig(String pin, String userAccount, String userPwd) {
        super(pin, CertMgrType.CERT_MGR_SIMPLE);
        this.userAccount = userAccount;
        this.userPwd = userPwd;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * Reads the authExt field written by setAuthExt; the getter and the setter use different names
     * for the same value.
     */
    public String getUserAuthExt() {
        return authExt;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public boolean isThirdAuth() {
        return thirdAuth;
    }

    public void setAuthExt(String authExt) {
        this.authExt = authExt;
    }

    public void setThirdAuth(boolean thirdAuth) {
        this.thirdAuth = thirdAuth;
    }
}
