/*
 * Numeric codes that pick which certificate field to read: serial number, issuer and subject name
 * parts, body, public key or key hash. Lookup by code maps an unknown number to NOT_FOUND.
 */
package com.zentafen.smf.constant;

/**
 * 证书属性定义
 *
 */
public enum CertItemName {
    /**
     * Sentinel that the lookup returns for any code not declared below.
     */
    NOT_FOUND(-99),
    CERT_INFO_SERIALNUMBER(0),     /**< 证书序列号（16进制）*/
    CERT_INFO_DEC_SERIALNUMBER(1), /**< 证书序列号（10进制）*/
    CERT_INFO_ISSUER_CN(2),        /**< 证书颁发者Common Name*/
    CERT_INFO_ISSUER_E(3),         /**< 证书颁发者Email*/
    CERT_INFO_ISSUER_OU(4),        /**< 证书颁发者OU*/
    CERT_INFO_ISSUER_O(5),         /**< 证书颁发者O*/
    CERT_INFO_ISSUER_L(6),         /**< 证书颁发者L*/
    CERT_INFO_ISSUER_S(7),         /**< 证书颁发者S*/
    CERT_INFO_ISSUER_ST(8),        /**< 证书颁发者ST*/
    CERT_INFO_ISSUER_C(9),         /**< 证书颁发者C*/
    CERT_INFO_ISSUER_G(10),        /**< 证书颁发者G*/
    CERT_INFO_ISSUER_I(11),        /**< 证书颁发者I*/
    CERT_INFO_ISSUER_T(12),        /**< 证书颁发者T*/
    CERT_INFO_ISSUER_DN(13),       /**< 证书颁发者DN*/
    CERT_INFO_SUBJECT_CN(14),        /**< 证书主题Common Name*/
    CERT_INFO_SUBJECT_E(15),         /**< 证书主题Email*/
    CERT_INFO_SUBJECT_OU(16),        /**< 证书主题OU*/
    CERT_INFO_SUBJECT_O(17),         /**< 证书主题O*/
    CERT_INFO_SUBJECT_L(18),         /**< 证书主题L*/
    CERT_INFO_SUBJECT_S(19),         /**< 证书主题S*/
    CERT_INFO_SUBJECT_ST(20),        /**< 证书主题ST*/
    CERT_INFO_SUBJECT_C(21),         /**< 证书主题C*/
    CERT_INFO_SUBJECT_G(22),         /**< 证书主题G*/
    CERT_INFO_SUBJECT_I(23),         /**< 证书主题I*/
    CERT_INFO_SUBJECT_T(24),         /**< 证书主题T*/
    CERT_INFO_SUBJECT_DN(25),        /**< 证书主题DN*/
    CERT_INFO_BODY_BASE64(26),       /**< 证书主体域*/
    CERT_INFO_PUBLIC_KEY(27),        /**< 证书公钥内容*/
    CERT_KEY_HASH(28);                /**< 证书公钥哈希*/
    /**
     * Public and changeable through setCode; enum constants are shared across the JVM, so a change
     * alters every later lookup.
     */
    public int code;

    private CertItemName(int code){
        this.code = code;
    }

    /**
     * Scans the constants in declaration order and returns the first match. For example, 14 gives
     * CERT_INFO_SUBJECT_CN, 29 gives NOT_FOUND, and -99 matches NOT_FOUND directly.
     */
    public static CertItemName getCertItemNameByCode(int code){
        for (CertItemName info : CertItemName.values()) {
            if (info.getCode() == code) {
                return info;
            }
        }
        return NOT_FOUND;
    }
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
