package com.zentafen.smf.constant;

/**
 * <code>SymmetricAlgorithmType</code>
 * <p>
 * 对称加密类型指定
 * <p>
 * 包括：
 * <ul>
 * <li>AES128_CBC
 * <li>AES256_CBC
 * <li>SM4_CBC
 * <li>DES_CBC
 * <li>THIRD_DES_CBC
 * <li>AES128_ECB
 * <li>AES256_ECB
 * <li>SM4_ECB
 * <li>DES_ECB
 * <li>THIRD_DES_ECB
 * <li>AES128_GCM
 * <li>AES256_GCM
 * <li>SM4_GCM
 * </ul>
 */
public enum SymmetricAlgorithmType {
    AES128_CBC("AES128_CBC"),
    AES256_CBC("AES256_CBC"),
    SM4_CBC("SM4_CBC"),
    DES_CBC("DES_CBC"),
    /**
     * Enum names cannot start with a digit, so the desc "3DES_CBC" differs from the constant name.
     */
    THIRD_DES_CBC("3DES_CBC"),
    AES128_ECB("AES128_ECB"),
    AES256_ECB("AES256_ECB"),
    SM4_ECB("SM4_ECB"),
    DES_ECB("DES_ECB"),
    THIRD_DES_ECB("3DES_ECB"),
    AES128_GCM("AES128_GCM"),
    AES256_GCM("AES256_GCM"),
    SM4_GCM("SM4_GCM");
    
    public String desc;

    /**
     * 根据文字描述返回枚举常量
     *
     * @param desc 算法描述
     * @return 枚举类常量
     */
    public static SymmetricAlgorithmType valueOfByDesc(String desc) {
        for (SymmetricAlgorithmType type : SymmetricAlgorithmType.values()) {
            // Input is upper-cased before comparing, so "sm4_cbc" matches SM4_CBC; a null desc
            // throws NullPointerException.
            if (type.getDesc().equals(desc.toUpperCase())) {
                return type;
            }
        }
        // Reached only when no desc matches, so callers get an exception and never null.
        throw ErrorCode.ERROR_CIPHER_TYPE_PARAM.toException("不支持此算法：" + desc);
    }

    private SymmetricAlgorithmType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Changes the desc of a shared enum constant, so later valueOfByDesc lookups match the new
     * text.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
