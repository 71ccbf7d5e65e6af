/*
 * Base for the API wrappers. It holds one SmfApi instance plus a certificate status and context
 * bytes, and copies an SmfApiResult's code, message and detail message into a response object.
 * Only the CertMgrResponse overload also copies the stored status and context, so those must be
 * set through the setters before it is called.
 */
package com.zentafen.smf.api;

import com.zentafen.smf.constant.CertStatus;
import com.zentafen.smf.model.SmfApiResult;
import com.zentafen.smf.model.response.BaseResponse;
import com.zentafen.smf.model.response.algorithm.BasicAlgorithmResponse;
import com.zentafen.smf.model.response.cert.CertMgrResponse;
import com.zentafen.smf.model.response.ssl.SslResponse;

public abstract class AbstractSmfApi<Response extends BaseResponse> {
    public SmfApi smfApi = new SmfApi();
    public CertStatus certStatus;
    public byte[] ctx;

    public byte[] getCtx() {
        return ctx;
    }

    public synchronized void setCertStatus(CertStatus certStatus) {
        this.certStatus = certStatus;
    }

    public synchronized void setCtx(byte[] ctx) {
        this.ctx = ctx;
    }

    /**
     * The overload is chosen by the response's static type; each returns the same response object
     * it was given, filled in.
     */
    public CertMgrResponse updateResponse(SmfApiResult apiResult, CertMgrResponse response) {
        response.setCode(apiResult.getCode());
        response.setMsg(apiResult.getMessage());
        response.setDetailMsg(apiResult.getDetailMessage());
        response.setCertStatus(certStatus);
        response.setCtx(ctx);
        return response;
    }

    public SslResponse updateResponse(SmfApiResult apiResult, SslResponse response) {
        response.setCode(apiResult.getCode());
        response.setMsg(apiResult.getMessage());
        response.setDetailMsg(apiResult.getDetailMessage());
        return response;
    }

    public BasicAlgorithmResponse updateResponse(SmfApiResult apiResult, BasicAlgorithmResponse response) {
        response.setCode(apiResult.getCode());
        response.setMsg(apiResult.getMessage());
        response.setDetailMsg(apiResult.getDetailMessage());
        return response;
    }
}
