/*
 * Out-parameter holder for a byte array; getValue returns an empty array instead of null while
 * value is unset.
 */
package com.zentafen.smf.model;

/**
 * <code>ReturnByteArray</code>
 * <p>
 * 返回byte数组类型
 */
public class ReturnByteArray {
    public byte[] value;

    /**
     * 获取值
     */
    public byte[] getValue() {
        if (value != null)
            return value;
        return "".getBytes();
    }

    /**
     * 设置byte数组长度
     */
    public void resize(int length) {
        this.value = new byte[length];
    }
}
