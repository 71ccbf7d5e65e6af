/*
 * Carries out the offline certificate-management operations on top of AbstractCertMgrApi. Each
 * operation forwards to the shared smfApi layer, then updateResponse writes the resulting
 * SmfApiResult's status into a CertMgrResponse. Enrolment and renewal return the generated
 * certificate request text in certReq, and certInstallOffline later imports certificates in a
 * fixed order. Endpoint queries, revoke by id or ids, and alias updates are answered with
 * ERR_NOT_SUPPORT_FUNC. initClient keeps the native context on this object and also returns it in
 * the response.
 */
package com.zentafen.smf.api.certmgr;

import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.helper.StringUtils;
import com.zentafen.smf.model.SmfApiResult;
import com.zentafen.smf.model.config.cert.CertMgrConfig;
import com.zentafen.smf.model.config.cert.OfflineCertMgrConfig;
import com.zentafen.smf.model.config.user.UserConfig;
import com.zentafen.smf.model.response.BaseResponse;
import com.zentafen.smf.model.response.cert.CertMgrResponse;

public class OfflineCertMgrApi extends AbstractCertMgrApi {

    @Override

    public BaseResponse certDelay(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult apiResult = smfApi.certDelayOffline();
        // The certificate request bytes are decoded with the platform default charset and stored
        // in certReq next to the call's status.
        return updateResponse(apiResult, certMgrResponse).setCertReq(new String(apiResult.getCertRequest()));
    }

    @Override

    public BaseResponse certEnroll(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        // The cast requires an OfflineCertMgrConfig, and any other CertMgrConfig subtype throws
        // ClassCastException. Only that subclass supplies the subject DN passed to enrolment.
        OfflineCertMgrConfig offlineConfig = (OfflineCertMgrConfig) certMgrConfig;
        String newPin = offlineConfig.getPin();
        String certDn = offlineConfig.getCertDn();
        SmfApiResult apiResult = smfApi.certEnrollOffline(newPin, certDn);
        return updateResponse(apiResult, certMgrResponse).setCertReq(new String(apiResult.getCertRequest()));

    }

    /**
     * 证书离线导入
     *
     * @param signCert  签名证书
     * @param encCert   加密证书
     * @param encKey    加密证书私钥密钥串
     */

    public CertMgrResponse certInstallOffline(String signCert, String encCert, String encKey) {

        CertMgrResponse certMgrResponse = new CertMgrResponse();
        // The signing certificate is installed first. If that step fails, the response returns at
        // once and no encryption certificate is tried.
        SmfApiResult apiResult = smfApi.certInstallOffline(signCert);

        updateResponse(apiResult, certMgrResponse);
        if (!certMgrResponse.isSuccessful()) {
            return certMgrResponse;
        }

        certState(certMgrResponse);

        // The encryption certificate is optional, and this step is skipped when encCert is empty.
        // The one-argument certInstallOffline on CertMgrClient passes null here. A failure in this
        // step returns after the signing certificate is already installed.
        if (!StringUtils.isEmpty(encCert)) {
            apiResult = smfApi.encCertInstallOffline(encCert, encKey);
            updateResponse(apiResult, certMgrResponse);
            if (!certMgrResponse.isSuccessful()) {
                return certMgrResponse;
            }
        }

        // syncResponse runs only when every install that was attempted succeeded.
        syncResponse(certMgrResponse);
        return certMgrResponse;
    }

    @Override

    public BaseResponse certQueryAllEndpoint(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        // Offline mode has no endpoint list, so the result is built from ERR_NOT_SUPPORT_FUNC
        // without a native operation. Revoke by id, revoke by ids and alias update below follow
        // the same pattern.
        SmfApiResult smfApiResult = smfApi.updateResult(ErrorCode.ERR_NOT_SUPPORT_FUNC.getCode());
        return updateResponse(smfApiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certRevoke(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult smfApiResult = smfApi.certRevokeOffline();
        return updateResponse(smfApiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certRevokeByCid(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult smfApiResult = smfApi.updateResult(ErrorCode.ERR_NOT_SUPPORT_FUNC.getCode());
        return updateResponse(smfApiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certRevokeByCids(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult smfApiResult = smfApi.updateResult(ErrorCode.ERR_NOT_SUPPORT_FUNC.getCode());
        return updateResponse(smfApiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certUnlock(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        // An offline unlock needs the admin PIN, which only OfflineCertMgrConfig carries.
        // CertMgrClient.pinResetOffline builds such a config with CERTMGR_CERT_UNLOCK and an empty
        // second constructor argument.
        OfflineCertMgrConfig offlineConfig = (OfflineCertMgrConfig) certMgrConfig;
        String adminPin = offlineConfig.getAdminPin();
        String newPin = offlineConfig.getPin();
        SmfApiResult smfApiResult = smfApi.pinResetOffline(adminPin, newPin);
        return updateResponse(smfApiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certUpdateAlias(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult smfApiResult = smfApi.updateResult(ErrorCode.ERR_NOT_SUPPORT_FUNC.getCode());
        return updateResponse(smfApiResult, certMgrResponse);
    }

    @Override

    public BaseResponse initClient(UserConfig userConfig, CertMgrResponse certMgrResponse) {
        String tid = userConfig.getUserId();
        // In offline mode the generic param field is passed as the provider name. The online
        // initClient passes the same field as extra data instead.
        String providerName = userConfig.getParam();
        String certDir = userConfig.getCertDir();
        String devDfk = userConfig.getDevDfk();
        SmfApiResult apiResult = smfApi.initializeOfflineEx(tid, providerName, certDir, devDfk);

        // The context is stored on this API object and is also copied into the response.
        setCtx(apiResult.getCtx());
        return updateResponse(apiResult, certMgrResponse).setCtx(apiResult.getCtx());
    }

    @Override
    public BaseResponse prepareJob(CertMgrConfig config) {
        return null;
    }
}
