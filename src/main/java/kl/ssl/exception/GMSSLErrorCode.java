/*
 * Lists the failure codes for SSL client setup, each pairing a negative code with a message.
 * toException builds a GMSSLException carrying that code and message, optionally with a cause.
 */
package kl.ssl.exception;

public enum GMSSLErrorCode {
    CLIENT_CREATE_KEYSTORE(-40001, "client construct keystore error"),
    CLIENT_CREATE_CERT_CHAIN(-40002, "client construct cert chain error"),
    CREATE_SSL_CONTEXT(-40003, "create sslContext error"),
    GET_MD5_DIGEST(-40004, "get md5 digest error"),
    SET_CLIENT_CERT_CHAIN(-40005, "client cert chain set error"),
    PARAM(-40006, "params is null");

    public final int code;
    public final String message;

    /**
     * Each code sits one to six below this base, e.g. PARAM is -40006, but the constants spell the
     * values out rather than derive them.
     */
    public static final int ERROR_BASE = -40000;

    private GMSSLErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public GMSSLException toException() {
        return new GMSSLException(getCode(), getMessage());
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public GMSSLException toException(Exception e) {
        return new GMSSLException(getCode(), getMessage(), e);
    }
}
