/*
 * Carries a user identifier and a third-party key for an SM_THIRD_2 authentication, both fixed at
 * construction.
 */
package com.zentafen.smf.model.config.auth.doauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 第三方短信接入，使用虚拟用户的认证配置
 */
public class ThirdSmDoAuthWithVirtualUserConfig extends DoAuthConfig {

    public final String phone;
    public final String authSms;

    /**
     * @param phone   代表用户的唯一标识
     * @param authSms 第三方返回的认证密钥
     */
    public ThirdSmDoAuthWithVirtualUserConfig(String phone, String authSms) {
        // Uses the account-less constructor, so getUserAccount returns null for this type.
        super(AuthType.SM_THIRD_2);
        this.phone = phone;
        this.authSms = authSms;
    }

    public String getAuthSms() {
        return authSms;
    }

    public String getPhone() {
        return phone;
    }
}
