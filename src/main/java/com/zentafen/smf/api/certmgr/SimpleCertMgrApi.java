/*
 * Wraps certificate delay, enroll, revoke and unlock as single smfApi.certFastMgr calls that carry
 * the account, password, extra auth data and PIN from a SimpleCertMgrConfig. Each call goes
 * through updateResponse into the caller's response. Query, revoke-by-id, batch revoke and alias
 * update run the inherited online version first. If its code is not-logged-in, bad user/password
 * or token-verify-failed, they run fastAuth and repeat the inherited call once. Every method casts
 * its config to SimpleCertMgrConfig, so another CertMgrConfig subtype fails with
 * ClassCastException.
 */
package com.zentafen.smf.api.certmgr;

import com.zentafen.smf.constant.AuthType;
import com.zentafen.smf.constant.CertMgrCmdType;
import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.model.config.cert.CertMgrConfig;
import com.zentafen.smf.model.config.cert.SimpleCertMgrConfig;
import com.zentafen.smf.model.response.BaseResponse;
import com.zentafen.smf.model.response.cert.CertMgrResponse;

/**
 * 极简证书管理实现类
 *
 */
public class SimpleCertMgrApi extends OnlineCertMgrApi {

    /**
     * Sends DELAY_CERT through certFastMgr with the password credentials instead of a separate
     * session, so no prior fastAuth is needed here.
     */
    @Override
    public BaseResponse certDelay(CertMgrConfig config, CertMgrResponse response) {
        SimpleCertMgrConfig cfg = (SimpleCertMgrConfig) config;
        // The third-auth flag chooses PWD_THIRD, otherwise plain PWD; the same choice is repeated
        // in every fast command below.
        AuthType type = cfg.isThirdAuth() ? AuthType.PWD_THIRD : AuthType.PWD;
        return updateResponse(smfApi.certFastMgr(CertMgrCmdType.DELAY_CERT, type, cfg.getUserAccount(), cfg.getUserPwd(), cfg.getUserAuthExt(), config.getPin()), response);
    }

    @Override
    public BaseResponse certEnroll(CertMgrConfig config, CertMgrResponse response) {
        SimpleCertMgrConfig cfg = (SimpleCertMgrConfig) config;
        AuthType type = cfg.isThirdAuth() ? AuthType.PWD_THIRD : AuthType.PWD;
        return updateResponse(smfApi.certFastMgr(CertMgrCmdType.ENROLL_CERT, type, cfg.getUserAccount(), cfg.getUserPwd(), cfg.getUserAuthExt(), config.getPin()), response);
    }

    /**
     * Retries at most once: after one re-auth and a second inherited call, whatever code that
     * second call leaves is returned, even a repeated auth error.
     */
    @Override
    public BaseResponse certQueryAllEndpoint(CertMgrConfig config, CertMgrResponse response) {
        super.certQueryAllEndpoint(config, response);
        /* 如果是授权过期则重新授权，并再调用一次 */
        if (response.getCode() == ErrorCode.ERROR_USER_NOT_LOGIN.getCode()
                || response.getCode() == ErrorCode.SMF_USER_OR_PASS_ERROR.getCode()
                || response.getCode() == ErrorCode.SMF_TOKEN_VERIFY_FAILED.getCode()) {
            /* 1 执行授权 */
            this.fastAuth(config, response);
            // The check reads the same response object passed to fastAuth, so it relies on
            // fastAuth writing its result into that object rather than only returning it.
            if (!response.isSuccessful()) {
                return response;
            }
            /* 2 再次执行 */
            super.certQueryAllEndpoint(config, response);
        }
        // Reached both when the first call did not hit one of the three auth codes and after the
        // retry, so the response holds the latest call's outcome.
        return response;
    }

    @Override
    public BaseResponse certRevoke(CertMgrConfig config, CertMgrResponse response) {
        SimpleCertMgrConfig cfg = (SimpleCertMgrConfig) config;
        AuthType type = cfg.isThirdAuth() ? AuthType.PWD_THIRD : AuthType.PWD;
        return updateResponse(smfApi.certFastMgr(CertMgrCmdType.REVOKE_CERT, type, cfg.getUserAccount(), cfg.getUserPwd(), cfg.getUserAuthExt(), config.getPin()), response);
    }

    @Override
    public BaseResponse certRevokeByCid(CertMgrConfig config, CertMgrResponse response) {
        // Same re-auth-and-retry-once flow as the endpoint query, applied to revoking a single
        // certificate by its id.
        super.certRevokeByCid(config, response);
        /* 如果是授权过期则重新授权，并再调用一次 */
        if (response.getCode() == ErrorCode.ERROR_USER_NOT_LOGIN.getCode()
                || response.getCode() == ErrorCode.SMF_USER_OR_PASS_ERROR.getCode()
                || response.getCode() == ErrorCode.SMF_TOKEN_VERIFY_FAILED.getCode()) {
            /* 1 执行授权 */
            this.fastAuth(config, response);
            if (!response.isSuccessful()) {
                return response;
            }
            /* 2 再次执行 */
            super.certRevokeByCid(config, response);
        }
        return response;
    }

    @Override
    public BaseResponse certRevokeByCids(CertMgrConfig config, CertMgrResponse response) {
        // Same re-auth-and-retry-once flow, applied to the batch revoke over several certificate
        // ids.
        super.certRevokeByCids(config, response);
        /* 如果是授权过期则重新授权，并再调用一次 */
        if (response.getCode() == ErrorCode.ERROR_USER_NOT_LOGIN.getCode()
                || response.getCode() == ErrorCode.SMF_USER_OR_PASS_ERROR.getCode()
                || response.getCode() == ErrorCode.SMF_TOKEN_VERIFY_FAILED.getCode()) {
            /* 1 执行授权 */
            this.fastAuth(config, response);
            if (!response.isSuccessful()) {
                return response;
            }
            /* 2 再次执行 */
            super.certRevokeByCids(config, response);
        }
        return response;
    }

    @Override
    public BaseResponse certUnlock(CertMgrConfig config, CertMgrResponse response) {
        SimpleCertMgrConfig cfg = (SimpleCertMgrConfig) config;
        AuthType type = cfg.isThirdAuth() ? AuthType.PWD_THIRD : AuthType.PWD;
        return updateResponse(smfApi.certFastMgr(CertMgrCmdType.UNLOCK_CERT, type, cfg.getUserAccount(), cfg.getUserPwd(), cfg.getUserAuthExt(), config.getPin()), response);
    }

    @Override
    public BaseResponse certUpdateAlias(CertMgrConfig config, CertMgrResponse response) {
        // Same re-auth-and-retry-once flow, applied to changing a certificate alias by its id.
        super.certUpdateAlias(config, response);
        /* 如果是授权过期则重新授权，并再调用一次 */
        if (response.getCode() == ErrorCode.ERROR_USER_NOT_LOGIN.getCode()
                || response.getCode() == ErrorCode.SMF_USER_OR_PASS_ERROR.getCode()
                || response.getCode() == ErrorCode.SMF_TOKEN_VERIFY_FAILED.getCode()) {
            /* 1 执行授权 */
            this.fastAuth(config, response);
            if (!response.isSuccessful()) {
                return response;
            }
            /* 2 再次执行 */
            super.certUpdateAlias(config, response);
        }
        return response;
    }

    /**
     * Sends INIT_AUTH with the same credentials as the other fast commands; the retry paths above
     * call it to renew authorization before repeating a request.
     */
    @Override
    public BaseResponse fastAuth(CertMgrConfig config, CertMgrResponse response) {
        SimpleCertMgrConfig cfg = (SimpleCertMgrConfig) config;
        AuthType type = cfg.isThirdAuth() ? AuthType.PWD_THIRD : AuthType.PWD;
        return updateResponse(smfApi.certFastMgr(CertMgrCmdType.INIT_AUTH, type, cfg.getUserAccount(), cfg.getUserPwd(), cfg.getUserAuthExt(), config.getPin()), response);
    }

    /**
     * Does no preparation and returns the inherited response field as it stands; the config
     * argument is not read.
     */
    @Override
    public BaseResponse prepareJob(CertMgrConfig config) {
        return response;
    }
}
