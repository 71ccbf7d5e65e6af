/*
 * Lists party roles (undefined, initiator and responder), each carrying the integer code 0, 1 or
 * 2.
 */
package com.zentafen.smf.constant;

public enum SctRole {
	/**
	 * 未定义
	 */
	SCT_UNDEF(0),
	/**
	 * 发起方
	 */
	SCT_INITIATOR(1),
	/**
	 * 响应方
	 */
	SCT_RESPONDER(2);

	
	public int code;
	private SctRole (int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
}
