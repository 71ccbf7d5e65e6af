package com.zentafen.smf.constant;

/**
 * <code>SocketType</code>
 * <p>
 * Socket类型
 * <ul>
 * <li>SYNERGY 网关<br>
 * <li>NON_SYNERGY 直连
 * </ul>
 */
public enum SocketType {
    /**
     * Codes are set explicitly, so SYNERGY is 1 although its ordinal is 0.
     */
    SYNERGY(1),
    NON_SYNERGY(0);

    public int code;

    SocketType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
