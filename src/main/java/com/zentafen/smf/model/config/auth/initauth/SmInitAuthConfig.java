/*
 * Sets up an SM initialization from a phone number. The account stays null, and the ID card number
 * is optional and stays null until setUserCardID is called.
 */
package com.zentafen.smf.model.config.auth.initauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 短信初始化认证配置
 */
public class SmInitAuthConfig extends InitAuthConfig {

    public final String phone;

    public String userCardID;

    public SmInitAuthConfig(String phone) {
        super(AuthType.SM);
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserCardID() {
        return userCardID;
    }

    /**
     * 设置身份证号码
     *
     * @param userCardID 身份证号码
     */
    public void setUserCardID(String userCardID) {
        this.userCardID = userCardID;
    }
}
