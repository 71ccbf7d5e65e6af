/*
 * Carries the choice of session-key source as the string "0" or "1", not as an integer.
 */
package com.zentafen.smf.constant;

/**
 *   会话密钥方案
 */
public enum SessionKeyType {
	/**
	 *   使用协同服务中的会话密钥
	 */
	SESSION_KEY_SKS("0"),
	/**
	 *   使用本地sdk中的会话密钥
	 */
	SESSION_KEY_LOCAL("1");
	
	public final String desc;
	
	private SessionKeyType(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return desc;
	}
}
