/*
 * Lists p7 signing options as code and description pairs. The codes run from 0 to 4 and then jump
 * to 8, so they cannot be treated as contiguous indexes or ordinals.
 */
package com.zentafen.smf.constant;

/**
 *   p7签名选项
 */
public enum SignFlag {
	/**
	 * 包含原文和证书
	 */
	ATTACH_DATA_AND_CERT(0, "包含原文和证书"),
	/**
	 * 不包含原文
	 */
	DETACH_DATA(1, "不包含原文"),
	/**
	 * 不包含证书
	 */
	DETACH_CERT(2, "不包含证书"),
	/**
	 * 不包含原文和证书
	 */
	DETACH_CERT_AND_DATA(3, "不包含原文和证书"),
	/**
	 * 不带证书且获取服务端随机数作为签名原文的一部分
	 */
	DETACH_CERT_AND_RANDOM(4, "不带证书且获取服务端随机数作为签名原文的一部分"),
	/**
	 * 带证书和原文且获取协同网关服务端随机数作为签名原文的一部分
	 */
	ATTACH_CERT_AND_SKSRANDOM(8,"带证书和原文且获取协同网关服务端随机数作为签名原文的一部分");
	
	/**
	 * 选项编码
	  */
	public int code;
	/**
	 * 选项描述信息
	 */
	public String desc;
	
	private SignFlag(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * These setters alter the shared enum constant itself, so a changed code or description is
	 * seen everywhere the constant is used.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
