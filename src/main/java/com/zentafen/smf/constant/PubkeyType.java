package com.zentafen.smf.constant;

/**
 * Codes currently equal declaration order, but reordering the constants would change ordinal(),
 * not getCode().
 */
public enum PubkeyType {

	PUBKEY_IN_CERT(0), // 证书中的公钥
	PUBKEY_DER(1), // 未知算法的公钥 DER 编码格式
	PUBKEY_DER_RSA(2), // RSA 公钥 DER 编码格式
	PUBKEY_DER_ECC(3), // ECC 公钥 DER 编码格式
	PUBKEY_DER_SKF(4);// SKF 公钥结构格式

	public int code;
	
	private PubkeyType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
