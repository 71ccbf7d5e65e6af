/*
 * Holds the settings shared by every authentication request: an auth type fixed by each subclass,
 * an optional user account and a timeout. Subclasses pick one of the two constructors to pass
 * their type and, if they have one, an account.
 */
package com.zentafen.smf.model.config.auth.doauth;

import com.zentafen.smf.constant.AuthType;
import com.zentafen.smf.model.config.SmfApiConfig;

/**
 * 认证配置
 */
public abstract class DoAuthConfig extends SmfApiConfig {

    public AuthType authType;
    public String userAccount;
    /**
     * Defaults to 3000 until setTimeout is called, and the setter accepts any int without a range
     * check.
     */
    public int timeout = 3000;

    public DoAuthConfig(AuthType authType) {
        this.authType = authType;
    }

    public DoAuthConfig(AuthType authType, String userAccount) {
        this.authType = authType;
        this.userAccount = userAccount;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
