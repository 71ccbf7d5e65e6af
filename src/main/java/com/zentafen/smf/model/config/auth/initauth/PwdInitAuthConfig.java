/*
 * Sets up a PWD initialization for a given account, with optional extra auth info that stays null
 * unless setUserAuthExt is called.
 */
package com.zentafen.smf.model.config.auth.initauth;

import com.zentafen.smf.constant.AuthType;

/**
 * 密码初始化认证配置
 */
public class PwdInitAuthConfig extends InitAuthConfig {

    public String userAuthExt;

    public PwdInitAuthConfig(String userAccount) {
        super(AuthType.PWD, userAccount);
    }

    public String getUserAuthExt() {
        return userAuthExt;
    }

    /**
     * 设置附加信息
     *
     * @param userAuthExt 附加信息
     */
    public void setUserAuthExt(String userAuthExt) {
        this.userAuthExt = userAuthExt;
    }
}
