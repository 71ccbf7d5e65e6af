/*
 * Numbers the items that can be read out of a p7 signature, from 0 for the original data to 4 for
 * signer certificate details.
 */
package com.zentafen.smf.constant;

/**
 *   p7签名数据项
 */
public enum SignDataItem {
	/**
	 * 原文
	 */
	P7SIGN_ORGDATA(0),
	/**
	 * 原文签名数值
	 */
	P7SIGN_NUM (1 ),	
	/**
	 * 原文签名者证书
	 */	
	P7SIGN_CERT (2 ),	
	/**
	 * 原文的摘要
	 */	
	P7SIGN_DIGST (3 ),	
	/**
	 * 签名者证书通用名等信息
	 */	
	P7SIGN_CERT_INFO(4);	
	
	public int code;
	
	public int getCode() {
		return code;
	}

	private SignDataItem(int code) {
		this.code = code;
	}
}
