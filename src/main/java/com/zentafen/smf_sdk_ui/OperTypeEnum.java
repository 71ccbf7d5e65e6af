/*
 * Lists the PIN screen's operations; each numeric id is the operation type read from the launch
 * bundle.
 */
package com.zentafen.smf_sdk_ui;

public enum OperTypeEnum {

    CERT_ENROLL(1000, "证书签发"),
    CERT_DELAY(1001,"证书续期"),
    CERT_REVOKE(1002, "证书废除"),
    PIN_RESET(1003, "PIN码重置"),
    PIN_VERIFY(1004, "PIN码验证");

    public int id;
    public String desc;

    OperTypeEnum(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }


    @Override
    public String toString() {
        // Result intents carry this text as the operation key.
        return "id=" + id +
                ", desc='" + desc;
    }
}
