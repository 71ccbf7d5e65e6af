/*
 * Maps numeric certificate states to constants with a readable description. Codes -2 to 1 cover
 * registration and whether a certificate exists, the 1000s cover review of a new application, and
 * the 2000s cover the issued certificate's lifecycle. An undeclared code resolves to NOT_FOUND.
 */
package com.zentafen.smf.constant;

/**
 * 证书状态
 *
 */
public enum CertStatus {
    /**
     * Fallback for status codes with no constant; its description reads as undefined.
     */
    NOT_FOUND(-99,"未定义"),
    CERT_ST_NOT_REGISTERED(-2,"未注册"),   /**< 未注册 */
    CERT_ST_UNREGISTERED(-1,"已注销"),     /**< 已注销 */
    CERT_ST_NOT_EXIST(0,"证书不存在"),      /**< 证书不存在 */
    CERT_ST_EXIST(1,"证书存在"),          /**< 证书存在 */
    CERT_ST_REGISTER2REVIEW(1000,"证书申请待审核"),		/**< 注册待审核 */
    CERT_ST_ISSUE_REFUSED(1001,"证书申请审核未通过"),		/**< 发证被拒绝 */
    CERT_ST_TOBE_ISSUE(1002,"待发证"),		   /**< 待发证 */
    CERT_ST_ISSUED(2000,"已发证"),		       /**< 已发证 */
    CERT_ST_UPDATE2REVIEW(2001,"更新待审核"),		    /**< 更新待审核 */
    CERT_ST_TOBE_UPDATE(2002,"待更新"),			/**< 待更新 */
    CERT_ST_POSTPONE2REVIEW(2003,"延期待审核"),		/**< 延期待审核 */
    CERT_ST_TOBE_POSTPONE(2004,"待延期"),			/**< 待延期 */
    CERT_ST_FREEZED(2005,"已冻结"),				/**< 已冻结 */
    CERT_ST_CERT_REVOKED(2006,"证书已废除"),		/**< 已废除 */
    CERT_ST_REAPPLY2REVIEW(2007,"重发待审核"),		/**< 重发待审核 */
    CERT_ST_TOBE_RECOVER(2008,"待恢复"),			/**< 待恢复 */
    CERT_ST_TOBE_REISSUE(2009,"待重发"),			/**< 待重发 */
    CERT_ST_FREEZE2REVIEW(2010,"冻结待审核"),		/**< 冻结待审核 */
    CERT_ST_TOBE_FREEZE(2011,"待冻结"),			/**< 待冻结 */
    CERT_ST_UNFREEZE2REVIEW(2012,"解冻待审核"),		/**< 解冻待审核 */
    CERT_ST_TOBE_UNFREEZE(2013,"待解冻"),			/**< 待解冻 */
    CERT_ST_KEYUPDATE2REVIEW(2014,"密钥更新待审核"),/**< 密钥更新待审核 */
    CERT_ST_TOBE_KEYUPDATE(2015,"待更新密钥"),			/**< 待更新密钥 */
    CERT_ST_RECOVER2REVIEW(2016,"恢复待审核"),		/**< 恢复待审核 */
    CERT_ST_REVOKED2REVIEW(2017,"废除待审核"),		/**< 废除待审核 */
    CERT_ST_REVOKED2REVIEW2(2018,"冻结废除待审核"),/**< 冻结废除待审核 */
    CERT_ST_TOBE_REVOKED(2019,"待废除"),			    /**< 待废除 */
    /**
     * The numbering skips 2020, so a status of 2020 resolves to NOT_FOUND.
     */
    CERT_ST_FREEZED2REVOKED(2021,"冻结待废除"),		/**< 冻结待废除 */
    CERT_ST_UNLOCK2REVIEW(2022,"解锁申请待审核"),		/**< 解锁待审核 */
    CERT_ST_TOBE_UNLOCKED(2023,"证书待解锁"),		/**< 待解锁 */
    CERT_ST_LOCKED(2024,"证书锁定"),				/**< 证书已锁定 */
    CERT_ST_EXPIRED(2025,"证书已过期"),			/**< 证书已过期 */
    CERT_ST_UNEFFECT(2026,"证书未生效"),		/**< 证书待生效 */
    CERT_ST_EXPIRED_SOON(2027,"证书即将过期"),	/**< 证书快到期 */;
    /**
     * Both fields are public and have setters; changing them on a constant affects every user of
     * that constant across the JVM.
     */
    public int status;
    public String desc;

    private CertStatus(int status,String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Linear scan returning the first constant whose status equals the input. For example, 2005
     * gives CERT_ST_FREEZED and 3000 gives NOT_FOUND.
     */
    public static CertStatus getCertStatusByStatus(int status){
        for (CertStatus info : CertStatus.values()) {
            if (status == info.getStatus()) {
                return info;
            }
        }
        return NOT_FOUND;
    }
    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
