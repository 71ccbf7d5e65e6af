/*
 * Wraps SmfApi calls for random bytes, digests, public-key encryption, private-key decryption,
 * signature checks and symmetric ciphers, turning each SmfApiResult into a BasicAlgorithmResponse.
 * One-shot calls build a new response each time and copy the result payload only when the code is
 * 0. Streaming calls share the response field, whose cipher context handle carries state between
 * steps. cipherInit or cipher2GetHeft sets that handle; the update, final, cipher2, key generation
 * and free calls then read it. An instance therefore holds one stream at a time.
 */
package com.zentafen.smf.api.algorithm;

import com.zentafen.smf.api.AbstractSmfApi;
import com.zentafen.smf.constant.DigestType;
import com.zentafen.smf.constant.PubkeyType;
import com.zentafen.smf.constant.SctRole;
import com.zentafen.smf.constant.SymmetricAlgorithmType;
import com.zentafen.smf.model.SmfApiResult;
import com.zentafen.smf.model.response.algorithm.BasicAlgorithmResponse;

public class BasicAlgorithmApi extends AbstractSmfApi<BasicAlgorithmResponse> {
    /**
     * Shared state for streaming calls. Each streaming method returns this same object, so a
     * caller holding an earlier return sees the changes made by later steps.
     */
    public BasicAlgorithmResponse response = new BasicAlgorithmResponse();

    public BasicAlgorithmResponse genRandom(int size) {
        SmfApiResult apiResult = smfApi.genRandom(size);
        // A local response shadows the field, so one-shot calls leave any open stream's context
        // untouched.
        BasicAlgorithmResponse response = new BasicAlgorithmResponse();
        updateResponse(apiResult, response);
        if (response.getCode() == 0) {
            response.setRandom(apiResult.getRandom());
        }
        return response;
    }

    public BasicAlgorithmResponse digest(DigestType digestType, byte[] data) {
        SmfApiResult apiResult = smfApi.digest(digestType, data);
        BasicAlgorithmResponse response = new BasicAlgorithmResponse();
        updateResponse(apiResult, response);
        if (response.getCode() == 0) {
            response.setDigestText(apiResult.getDigestText());
        }
        return response;
    }

    public BasicAlgorithmResponse encryptDataByPubkey(PubkeyType pubkeyType, String pubkey, String data, int keyid) {
        SmfApiResult apiResult = smfApi.encryptDataByPubkey(pubkeyType.getCode(), pubkey, data, keyid);
        BasicAlgorithmResponse response = new BasicAlgorithmResponse();
        updateResponse(apiResult, response);
        if (response.getCode() == 0) {
            response.setCipherText(apiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse decryptDataByPrikey(String password, boolean isInstallCert, String hashVal, int keyid) {
        SmfApiResult apiResult = smfApi.decryptDataByPrikey(password, isInstallCert, hashVal, keyid);
        BasicAlgorithmResponse response = new BasicAlgorithmResponse();
        updateResponse(apiResult, response);
        if (response.getCode() == 0) {
            response.setCipherText(apiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse cipher(SymmetricAlgorithmType type, byte[] key, byte[] vector, byte[] data, boolean isEnc) {
        SmfApiResult apiResult = smfApi.cipher(type, key, vector, data, isEnc);
        BasicAlgorithmResponse response = new BasicAlgorithmResponse();
        updateResponse(apiResult, response);
        if (response.getCode() == 0) {
            response.setCipherText(apiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse verifyData(String pubkey, PubkeyType type, DigestType digestType, String data, String signature) {
        SmfApiResult smfApiResult = smfApi.verifyData(pubkey, type, digestType, data, signature);
        BasicAlgorithmResponse response = new BasicAlgorithmResponse();
        // No payload is copied, so the result is conveyed by the code and messages alone.
        updateResponse(smfApiResult, response);
        return response;
    }

    public BasicAlgorithmResponse cipherUpdate(byte[] text) {
        // Uses the context set by an earlier cipherInit. If this step fails, the cipher text from
        // the previous step stays on the shared response.
        SmfApiResult apiResult = smfApi.cipherUpdate(response.getCctx(), text);
        updateResponse(apiResult, response);
        if (apiResult.isSuccess()) {
            response.setCipherText(apiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse cipherInit(SymmetricAlgorithmType algorithmType, byte[] key, byte[] vector, boolean isEnc) {
        // Replacing the field starts a fresh stream; a previous handle not yet passed to
        // cipherFree can no longer be reached through this object.
        response = new BasicAlgorithmResponse();
        SmfApiResult smfApiResult = smfApi.cipherInit(algorithmType, key, vector, isEnc);
        updateResponse(smfApiResult, response);
        if (response.getCode() == 0) {
            response.setCctx(smfApiResult.getCctx());
        }
        return response;
    }

     public BasicAlgorithmResponse cipherFree() {
        // The handle stays on the response after this call, so later streaming calls keep passing
        // it along until cipherInit replaces the response.
        SmfApiResult result =smfApi.cipherFree(response.getCctx());
        updateResponse(result,response);
        return response;
    }

    public BasicAlgorithmResponse cipherFinal() {
        SmfApiResult smfApiResult = smfApi.cipherFinal(response.getCctx());
        updateResponse(smfApiResult, response);
        if (smfApiResult.isSuccess()) {
            response.setCipherText(smfApiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse cipherFinalExtEnc() {
        SmfApiResult smfApiResult = smfApi.cipherFinalExtEnc(response.getCctx());
        updateResponse(smfApiResult, response);
        // On success this step also reports a verify flag alongside the cipher text.
        if (response.getCode() == 0) {
            response.setCipherText(smfApiResult.getCipherText());
            response.setCipherVerifyFlag(smfApiResult.getCipherVerifyFlag());
        }
        return response;
    }

    public BasicAlgorithmResponse cipherFinalExtDec(byte[] mac) {
        SmfApiResult smfApiResult = smfApi.cipherFinalExtDec(response.getCctx(), mac);
        updateResponse(smfApiResult, response);
        if (response.getCode() == 0) {
            response.setCipherText(smfApiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse cipher2(SymmetricAlgorithmType algorithmType, byte[] aad, byte[] text, boolean isEnc) {
        // The boolean direction becomes 1 for encrypt and 0 for decrypt for the SmfApi call.
        SmfApiResult smfApiResult = smfApi.cipher2(response.getCctx(), algorithmType, aad, text, isEnc ? 1 : 0);
        updateResponse(smfApiResult, response);
        if (response.getCode() == 0) {
            response.setCipherText(smfApiResult.getCipherText());
        }
        return response;
    }

    public BasicAlgorithmResponse cipher2GenKey(byte[] macKey) {
        SmfApiResult smfApiResult = smfApi.cipher2GenKey(response.getCctx(), macKey);
        updateResponse(smfApiResult, response);
        return response;
    }

    public BasicAlgorithmResponse cipher2GetHeft(SctRole role, int gmInsId) {
        // Unlike cipherInit, this reuses the current response rather than replacing it. It stores
        // a new context handle and the session_key_heft value on that response.
        SmfApiResult smfApiResult = smfApi.cipher2GetHeft(role, gmInsId);
        updateResponse(smfApiResult, response);
        if (response.getCode() == 0) {
            response.setCctx(smfApiResult.getCctx());
            response.setSession_key_heft(smfApiResult.getSession_heft());
        }
        return response;
    }
}
