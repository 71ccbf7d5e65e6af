/*
 * Carries out the online certificate-management operations on top of AbstractCertMgrApi. Each one
 * forwards to the shared smfApi layer, and updateResponse writes the resulting SmfApiResult's
 * status into a CertMgrResponse. Besides the overridden certificate jobs (enrol, renew, revoke,
 * unlock, alias update, endpoint query), it adds initAuth and doAuth. These two unpack the typed
 * auth-config subclasses into the flat positional arguments of the native auth calls, leaving
 * unused arguments null. initClient keeps the native context on this object and in the response.
 */
package com.zentafen.smf.api.certmgr;

import com.zentafen.smf.constant.AuthType;
import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.model.SmfApiResult;
import com.zentafen.smf.model.config.auth.doauth.DoAuthConfig;
import com.zentafen.smf.model.config.auth.doauth.PwdDoAuthConfig;
import com.zentafen.smf.model.config.auth.doauth.SmDoAuthConfig;
import com.zentafen.smf.model.config.auth.doauth.ThirdSmDoAuthConfig;
import com.zentafen.smf.model.config.auth.doauth.ThirdSmDoAuthWithVirtualUserConfig;
import com.zentafen.smf.model.config.auth.initauth.InitAuthConfig;
import com.zentafen.smf.model.config.auth.initauth.PwdInitAuthConfig;
import com.zentafen.smf.model.config.auth.initauth.SmInitAuthConfig;
import com.zentafen.smf.model.config.auth.initauth.ThirdSmInitAuthConfig;
import com.zentafen.smf.model.config.auth.initauth.ThirdSmInitAuthWithVirtualUserConfig;
import com.zentafen.smf.model.config.cert.CertMgrConfig;
import com.zentafen.smf.model.config.user.UserConfig;
import com.zentafen.smf.model.response.BaseResponse;
import com.zentafen.smf.model.response.cert.CertMgrResponse;

public class OnlineCertMgrApi extends AbstractCertMgrApi {

    @Override

    public BaseResponse certDelay(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult apiResult = smfApi.certDelay();
        return updateResponse(apiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certEnroll(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        String newPin = certMgrConfig.getPin();
        SmfApiResult apiResult = smfApi.certEnroll(newPin);
        return updateResponse(apiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certQueryAllEndpoint(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult apiResult = smfApi.certQueryAllEndpoint();
        // The server's certificate list is copied from the native result into the response's
        // certList.
        return updateResponse(apiResult, certMgrResponse).setCertList(apiResult.getCertList());
    }

    @Override

    public BaseResponse certRevoke(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        SmfApiResult apiResult = smfApi.certRevoke();
        return updateResponse(apiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certRevokeByCid(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        String certId =  certMgrConfig.getCertId();
        SmfApiResult apiResult = smfApi.certRevokeByCid(certId);
        return updateResponse(apiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certRevokeByCids(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        String[] certIds =  certMgrConfig.getCertIds();
        // Ids are joined with ';' and no trailing separator. {"a","b","c"} becomes "a;b;c", a
        // single id stays as it is, and an empty array gives an empty string.
        StringBuilder joinedIds = new StringBuilder();

        for (int i = 0; i < certIds.length; i++) {
            joinedIds.append(certIds[i]);
            if (i < certIds.length - 1)
                joinedIds.append(";");
        }
        SmfApiResult apiResult = smfApi.certRevokeByCids(joinedIds.toString());
        // Besides the status, the native revoke message is passed back in revokeMessage.
        return updateResponse(apiResult, certMgrResponse).setRevokeMessage(apiResult.getRevokeMessage());
    }

    @Override

    public BaseResponse certUnlock(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        // An online unlock needs only the new PIN from the config. CertMgrClient.pinReset builds
        // an OnlineCertMgrConfig with CERTMGR_CERT_UNLOCK for this case.
        String newPin = certMgrConfig.getPin();
        SmfApiResult apiResult = smfApi.pinReset(newPin);
        return updateResponse(apiResult, certMgrResponse);
    }

    @Override

    public BaseResponse certUpdateAlias(CertMgrConfig certMgrConfig, CertMgrResponse certMgrResponse) {
        String certId =  certMgrConfig.getCertId();
        String certAliasInfo =  certMgrConfig.getCertAlias();
        SmfApiResult apiResult = smfApi.certUpdateAlias(certId, certAliasInfo);
        return updateResponse(apiResult, certMgrResponse);
    }

    /**
     * SM 认证，自动完成证书更新事件
     *
     * @param doAuthConfig SM 认证配置
     */

    public BaseResponse doAuth(DoAuthConfig doAuthConfig) {
        CertMgrResponse response = new CertMgrResponse();
        String vid = doAuthConfig.getUserAccount();
        AuthType authType = doAuthConfig.getAuthType();

        String smsAuth = null;
        String pin = null;
        boolean needResetAuth = false;

        // Each auth type expects its own config subclass, and the matching cast is done here. A
        // config whose authType does not match its class throws ClassCastException.
        switch (authType) {
            case SM_THIRD_2:
                smsAuth = ((ThirdSmDoAuthWithVirtualUserConfig) doAuthConfig).getAuthSms();
                break;
            case SM_THIRD_1:
                smsAuth = ((ThirdSmDoAuthConfig) doAuthConfig).getAuthSms();
                break;
            // For PWD, the password goes into the pin argument and the auth code into the SMS
            // slot. needResetAuth is true only when the config is not marked as third-party auth,
            // and it stays false for every other type.
            case PWD:
                PwdDoAuthConfig pwdDoAuthConfig = (PwdDoAuthConfig) doAuthConfig;
                pin = pwdDoAuthConfig.getUserPwd();
                smsAuth = pwdDoAuthConfig.getAuthCode();
                needResetAuth = !pwdDoAuthConfig.isThirdAuth();
                break;
            case SM:
                smsAuth = ((SmDoAuthConfig) doAuthConfig).getSmsAuth();
                break;
            // Any other auth type returns ERROR_PARAM_NULL without calling the native layer. This
            // includes PWD_THIRD, which initAuth accepts.
            default:
                ErrorCode code = ErrorCode.ERROR_PARAM_NULL;
                return response.setCode(code.getCode()).setMsg(code.getMessage());
        }

        SmfApiResult apiResult = smfApi.doAuthEx(vid, pin, smsAuth, needResetAuth);
        updateResponse(apiResult, response);
        // The certificate status comes from a separate certLocalState call made after the auth
        // attempt, whether or not that attempt succeeded.
        return response.setCertStatus(certLocalState().getCertStatus());
    }

    /**
     * 初始化智能身份认证事件
     *
     * @param initAuthConfig 初始化认证配置
     */

    public BaseResponse initAuth(InitAuthConfig initAuthConfig) {
        CertMgrResponse response = new CertMgrResponse();
        String vid = initAuthConfig.getUserAccount();
        AuthType authType = initAuthConfig.getAuthType();

        String smsAuth = null;
        String pin = null;
        String umid = null;

        // Here the SM-type configs put a phone number in the smsAuth slot, and identity numbers go
        // to umid. SM_THIRD_1 uses the id number, SM uses the user card id, and SM_THIRD_2
        // supplies neither.
        switch (authType) {
            case SM_THIRD_2:
                smsAuth = ((ThirdSmInitAuthWithVirtualUserConfig) initAuthConfig).getPhone();
                break;
            case SM_THIRD_1:
                ThirdSmInitAuthConfig thirdSmConfig = (ThirdSmInitAuthConfig) initAuthConfig;
                smsAuth = thirdSmConfig.getPhone();
                umid = thirdSmConfig.getIdNumber();
                break;
            // PWD and PWD_THIRD share one config class and pass its extended auth value as the pin
            // argument.
            case PWD:
            case PWD_THIRD:
                pin = ((PwdInitAuthConfig) initAuthConfig).getUserAuthExt();
                break;
            case SM:
                SmInitAuthConfig config = (SmInitAuthConfig) initAuthConfig;
                smsAuth = config.getPhone();
                umid = config.getUserCardID();
                break;
            default:
                ErrorCode code = ErrorCode.ERROR_PARAM_NULL;
                return response.setCode(code.getCode()).setMsg(code.getMessage());
        }

        // Unlike doAuthEx, this call forwards the auth type itself along with the positional
        // arguments. The native auth response is returned in authResp.
        SmfApiResult apiResult = smfApi.initAuthEx(authType, smsAuth, vid, umid, pin);
        return updateResponse(apiResult, response).setAuthResp(apiResult.getAuthResp());
    }

    @Override

    public BaseResponse initClient(UserConfig userConfig, CertMgrResponse certMgrResponse) {
        String tid = userConfig.getUserId();
        String wskeyUrl = userConfig.getCertServerUrl();
        String certDir = userConfig.getCertDir();
        String devDfk = userConfig.getDevDfk();
        // The online initializer also takes the certificate server URL. The generic param field
        // goes in as extra data, not as a provider name as in offline mode.
        String extData = userConfig.getParam();
        SmfApiResult apiResult = smfApi.initLocalEnvInit(tid, wskeyUrl, certDir, devDfk, extData);
        // The context is kept on this API object and is also returned in the response.
        setCtx(apiResult.getCtx());
        return updateResponse(apiResult, certMgrResponse).setCtx(apiResult.getCtx());
    }

    @Override

    public BaseResponse prepareJob(CertMgrConfig config) {
        return response;
    }
}
