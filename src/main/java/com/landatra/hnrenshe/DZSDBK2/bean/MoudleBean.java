/*
 * Holds one callback payload as plain string properties with getter and setter pairs that a
 * bean-based JSON parser fills by name. No value is checked or converted, so a key absent from the
 * payload leaves its field null. actionType carries one of the code strings listed in
 * ActionTypeEnum, and the other fields hold the signing result as the SDK sent it.
 */
package com.landatra.hnrenshe.DZSDBK2.bean;

/**
 * 电子社保卡SDK回调的数据（fastjson解析）
 */
public class MoudleBean {
    private String actionType; //回调状态
    private String busiSeq;    //业务流水号
    private String signNo;     //签发号
    private String signLevel;  //签发级别
    private String validDate;  //有效期
    private String aab301;     //地区编码
    private String signDate;   //签发时间

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getBusiSeq() {
        return busiSeq;
    }

    public void setBusiSeq(String busiSeq) {
        this.busiSeq = busiSeq;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getSignLevel() {
        return signLevel;
    }

    public void setSignLevel(String signLevel) {
        this.signLevel = signLevel;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getAab301() {
        return aab301;
    }

    public void setAab301(String aab301) {
        this.aab301 = aab301;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }
}
