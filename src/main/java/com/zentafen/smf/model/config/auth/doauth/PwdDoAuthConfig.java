/*
 * Carries the password credentials for a PWD authentication: account, password and one-time code,
 * all fixed at construction, plus a third-party flag that can change later.
 */
package com.zentafen.smf.model.config.auth.doauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 密码认证配置
 */
public class PwdDoAuthConfig extends DoAuthConfig {

    /**
     * Starts false and only setThirdAuth changes it, while account, password and code stay final
     * once built.
     */
    public boolean isThirdAuth = false;
    public final String userPwd;
    public final String authCode;

    /**
     * 密码认证配置
     *
     * @param userAccount 用户名
     * @param userPwd     用户密码
     * @param authCode    动态口令
     */
    public PwdDoAuthConfig(String userAccount, String userPwd, String authCode) {
        super(AuthType.PWD, userAccount);
        this.userPwd = userPwd;
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public boolean isThirdAuth() {
        return isThirdAuth;
    }

    public void setThirdAuth(boolean isThirdAuth) {
        this.isThirdAuth = isThirdAuth;
    }
}
