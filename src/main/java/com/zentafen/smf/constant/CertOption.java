/*
 * Option codes for certificate management inputs, one per operation, numbered 0 to 9 in
 * declaration order.
 */
package com.zentafen.smf.constant;

/**
 * 证书管理入参定义
 *
 */
public enum CertOption {
    CERTMGR_CERT_FASTAUTH(0),	    /**< 设置证书快速授权参数 */
    CERTMGR_CERT_ENROLL(1),         /**< 设置证书申请参数 */
    CERTMGR_CERT_DELAY(2),          /**< 设置证书延期参数 */
    CERTMGR_CERT_REVOKE(3),         /**< 设置证书注销参数 */
    CERTMGR_CERT_UNLOCK(4),         /**< 设置证书解锁参数 */
    CERTMGR_CERT_REVOKE_BY_CID(5),	/**< 根据certID注销 */
    CERTMGR_QUERY_CERT_ALLENDPOINT(6),			/**< 查询终端证书列表 */
    CERTMGR_QUERY_CERT_ALLLOCAL(7),				/**< 查询本地证书列表 */
    CERTMGR_UPDATE_CERTALIAS_BY_CID(8),         /**< 根据certId更新证书别名 */
    CERTMGR_CERT_REVOKE_BY_CIDS(9),             /**< 根据certIDs批量注销 */
    ;
    /**
     * Public and mutable field; getCode returns it, even though its name is option.
     */
    public int option;

    private CertOption(int option) {
        this.option = option;
    }

    public int getCode() {
        return option;
    }
}
