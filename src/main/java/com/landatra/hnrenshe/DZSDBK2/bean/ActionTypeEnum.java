/*
 * Maps each callback action of the card SDK to the three-digit code string it arrives as; compare
 * incoming actionType values with getKey().
 */
package com.landatra.hnrenshe.DZSDBK2.bean;

/**
 * 电子社保卡SDK回调的actionType
 */
public enum ActionTypeEnum {
    SIGN_FINISH("001"),   //签发完成
    SIGN_OVER("002"),     //已签发
    OUT_SIGN("003"),      //解除关联
    D_FACESUCCESS("009"), //人脸认证成功
    CLOSE("111");         //关闭

    private final String key;

    ActionTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
