package com.zentafen.smf.model;

/**
 * <code>ReturnInt</code>
 * <p>
 * 返回int类型
 */
public class ReturnInt {
    /**
     * Holds 0 until set through this public field.
     */
    public int value;

    /**
     * 获取值
     */
    public int getValue() {
        return value;
    }
}
