/*
 * Carries a phone number, an ID number and a third-party SMS or key for an SM_THIRD_1
 * authentication; all three are final and set only by the constructor.
 */
package com.zentafen.smf.model.config.auth.doauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 第三方短信认证配置
 */
public class ThirdSmDoAuthConfig extends DoAuthConfig {

    public final String phone;
    public final String idNumber;
    public final String authSms;

    /**
     * @param phone    手机号码
     * @param idNumber 身份证号码
     * @param authSms  第三方返回的短信或认证密钥
     */
    public ThirdSmDoAuthConfig(String phone, String idNumber, String authSms) {
        // No account is passed, so the inherited userAccount stays null, and unlike SmDoAuthConfig
        // this class has no setter to fill it.
        super(AuthType.SM_THIRD_1);
        this.phone = phone;
        this.idNumber = idNumber;
        this.authSms = authSms;
    }

    public String getAuthSms() {
        return authSms;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPhone() {
        return phone;
    }
}
