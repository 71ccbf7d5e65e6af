package com.zentafen.smf.constant;

/**
 * Codes skip 3, so use getCode(), not ordinal(). The values match libcurl's CURLPROXY_* numbering.
 */
public enum ProxyProtocolType {
	/** HTTP proxy. */
	PROXY_HTTP(0),

	/** HTTP/1.0 proxy. */
	PROXY_HTTP_1_0(1),

	/** HTTPS proxy. */
	PROXY_HTTPS(2),

	/** SOCKS4 proxy. */
	PROXY_SOCKS4(4),

	/** SOCKS5 proxy. */
	PROXY_SOCKS5(5),

	/** SOCKS4a proxy. */
	PROXY_SOCKS4A(6),

	/** SOCKS5 proxy with hostname. */
	PROXY_SOCKS5_HOSTNAME(7);
	
	public int code;

	private ProxyProtocolType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
