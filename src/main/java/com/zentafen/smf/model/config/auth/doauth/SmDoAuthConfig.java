/*
 * Carries a phone number and SMS code for an SM authentication; both are final and set only by the
 * constructor.
 */
package com.zentafen.smf.model.config.auth.doauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 短信认证配置
 */
public class SmDoAuthConfig extends DoAuthConfig {

    public final String phone;
    public final String smsAuth;

    public SmDoAuthConfig(String phone, String smsAuth) {
        // Uses the constructor without an account, so userAccount stays null until setUserAccount
        // is called.
        super(AuthType.SM);
        this.phone = phone;
        this.smsAuth = smsAuth;
    }

    public String getPhone() {
        return phone;
    }

    public String getSmsAuth() {
        return smsAuth;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
