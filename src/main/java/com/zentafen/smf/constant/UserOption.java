/*
 * Lists the settings a caller may pass, each with the Java class its value must have. code() adds
 * the ordinal to a shared base, and typeCheck compares a value's runtime class with that class.
 */
package com.zentafen.smf.constant;

/**
 * <code>UserOption</code>
 * <p>
 * 用户设置信息
 * <p>
 * 包括：
 * <ul>
 * <li>SMF_CERTCHAIN_DIR
 * <li>SMF_VERIFY_SERVER_CERT
 * <li>SMF_TRACE_ID
 * <li>SMF_ENCRYPTED_DEVID
 * <li>SMF_ENCRYPT_PADDING
 * <li>SMF_SIGN_ID
 * <li>SMF_USEROPT_CERT_SERVER
 * <li>SMF_USEROPT_SKS_SERVER
 * <li>SMF_USEROPT_TIMEOUT
 * <li>SMF_USEROPT_CONNECT_TIMEOUT
 * <li>SMF_USEROPT_PROXY_USERNAME
 * <li>SMF_USEROPT_PROXY_USERPWD
 * <li>SMF_USE_LAST_URL
 * </ul>
 */
public enum UserOption {
    SMF_CERTCHAIN_DIR(String.class), // 证书链文件夹（传入中级证书和根证书）
    SMF_VERIFY_SERVER_CERT(Boolean.class),
    SMF_TRACE_ID(String.class),
    SMF_ENCRYPTED_DEVID(String.class),
    SMF_ENCRYPT_PADDING(Integer.class),

    SMF_SIGN_ID(String.class),
    SMF_USEROPT_CERT_SERVER(String.class),
    SMF_USEROPT_SKS_SERVER(String.class),
    SMF_USEROPT_TIMEOUT(Integer.class),
    SMF_USEROPT_CONNECT_TIMEOUT(Integer.class),
    SMF_USEROPT_PROXY_USERNAME(String.class),
    SMF_USEROPT_PROXY_USERPWD(String.class),
    SMF_USE_LAST_URL(Integer.class);
    public Class type;
    /**
     * Mutable static, so changing it shifts every code; SMF_USE_LAST_URL is 0x1000 + 12 by
     * default.
     */
    public static int base = 0x1000;

    public int code() {
        return base + ordinal();
    }

    private UserOption(Class type) {
        this.type = type;
    }

    /**
     * Exact class match: null gives false, and an Integer passes for SMF_USEROPT_TIMEOUT but a
     * Long does not.
     */
    public boolean typeCheck(Object o) {
        if (null == o)
            return false;
        return type.equals(o.getClass());
    }
}
