/*
 * Sets up an SM_THIRD_2 initialization from a single user identifier; the inherited account stays
 * null.
 */
package com.zentafen.smf.model.config.auth.initauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 第三方短信接入，使用虚拟用户的初始化认证配置
 */
public class ThirdSmInitAuthWithVirtualUserConfig extends InitAuthConfig {

    public final String phone;

    /**
     * 初始化认证配置
     *
     * @param phone 代表用户的唯一标识
     */
    public ThirdSmInitAuthWithVirtualUserConfig(String phone) {
        super(AuthType.SM_THIRD_2);
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
