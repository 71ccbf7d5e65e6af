/*
 * Mutable holder that lets a method return a double through its argument.
 */
package com.zentafen.smf.model;

/**
 * <code>ReturnDouble</code>
 * <p>
 * 返回double类型
 */
public class ReturnDouble {
    public double value;

    /**
     * 获取值
     */
    public double getValue() {
        return value;
    }
}
