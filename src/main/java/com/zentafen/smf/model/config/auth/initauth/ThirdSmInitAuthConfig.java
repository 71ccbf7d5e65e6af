/*
 * Sets up an SM_THIRD_1 initialization from a phone number and an ID number, both final. No
 * account is passed, so getUserAccount returns null.
 */
package com.zentafen.smf.model.config.auth.initauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 第三方短信接入，不使用虚拟用户的初始化认证配置
 */
public class ThirdSmInitAuthConfig extends InitAuthConfig {

    public final String phone;
    public final String idNumber;

    /**
     * 初始化认证配置
     *
     * @param phone    手机号码
     * @param idNumber 身份证号码
     */
    public ThirdSmInitAuthConfig(String phone, String idNumber) {
        super(AuthType.SM_THIRD_1);
        this.phone = phone;
        this.idNumber = idNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPhone() {
        return phone;
    }
}
