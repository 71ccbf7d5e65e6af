package com.zentafen.smf.constant;

/**
 * <code>SpeedTestFlag</code>
 * <p>
 * 测速类型
 * <ul>
 * <li>TCP<br>
 * <li>国密网关<br>
 * <li>国际网关
 * </ul>
 */
public enum SpeedTestFlag {
    /**
     * Codes match the ordinals, but getCode reads the explicit value, not ordinal().
     */
    SPEED_TEST_TCP(0),
    SPEED_TEST_GM_GW(1),
    SPEED_TEST_GJ_GW(2);
    public int code;

    SpeedTestFlag(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
