/*
 * Holds the fields shared by the auth initialization settings: an auth type chosen by the
 * subclass, and an account that stays null when the one-argument constructor is used. Unlike
 * DoAuthConfig, it carries no timeout.
 */
package com.zentafen.smf.model.config.auth.initauth;

import com.zentafen.smf.constant.AuthType;
import com.zentafen.smf.model.config.SmfApiConfig;

/**
 * 初始化认证配置
 */
public abstract class InitAuthConfig extends SmfApiConfig {

    public AuthType authType;
    public String userAccount;

    public InitAuthConfig(AuthType authType, String userAccount) {
        this.authType = authType;
        this.userAccount = userAccount;
    }

    public InitAuthConfig(AuthType authType) {
        this.authType = authType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
