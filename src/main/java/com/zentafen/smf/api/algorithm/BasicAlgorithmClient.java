/*
 * Exposes the algorithm API through shorter method names, fixing the encrypt or decrypt direction
 * for the one-shot and cipher2 calls and passing everything else through unchanged. Every call
 * goes to one BasicAlgorithmApi per client, so streaming state is kept per client. cipherInit or
 * cipher2GetHeft sets the context, and later update, final and free calls act on it.
 */
package com.zentafen.smf.api.algorithm;

import com.zentafen.smf.constant.DigestType;
import com.zentafen.smf.constant.PubkeyType;
import com.zentafen.smf.constant.SctRole;
import com.zentafen.smf.constant.SymmetricAlgorithmType;
import com.zentafen.smf.model.response.algorithm.BasicAlgorithmResponse;

public class BasicAlgorithmClient {
    /**
     * Public and shared by all calls on this client, so two streams run through one client
     * overwrite each other's context.
     */
    public BasicAlgorithmApi basicAlgorithmApi = new BasicAlgorithmApi();

    public BasicAlgorithmResponse random(int size) {
        return basicAlgorithmApi.genRandom(size);
    }

    public BasicAlgorithmResponse digest(DigestType digestType, byte[] data) {
        return basicAlgorithmApi.digest(digestType, data);
    }

    public BasicAlgorithmResponse encryptDataByPubkey(PubkeyType pubkeyType, String pubkey, String data, int keyid) {
        return basicAlgorithmApi.encryptDataByPubkey(pubkeyType, pubkey, data, keyid);
    }

    public BasicAlgorithmResponse decryptDataByPrikey(String password, boolean isInstallCert, String hashVal, int keyid) {
        return basicAlgorithmApi.decryptDataByPrikey(password, isInstallCert, hashVal, keyid);
    }

    /**
     * Maps to the one-shot cipher with isEnc true, which uses no stream state; cipherDec below is
     * the same with false.
     */
    public BasicAlgorithmResponse cipherEnc(SymmetricAlgorithmType type, byte[] key, byte[] vector, byte[] data) {
        return basicAlgorithmApi.cipher(type, key, vector, data, true);
    }

    public BasicAlgorithmResponse cipherDec(SymmetricAlgorithmType type, byte[] key, byte[] vector, byte[] data) {
        return basicAlgorithmApi.cipher(type, key, vector, data, false);
    }

    public BasicAlgorithmResponse verifyData(String pubkey, PubkeyType pubkeyType, DigestType digestType, String data, String signature) {
        return basicAlgorithmApi.verifyData(pubkey, pubkeyType, digestType, data, signature);
    }

    /**
     * Acts on the context of the current stream and returns the shared response, whose cipher text
     * may still hold an earlier step's output.
     */
    public BasicAlgorithmResponse cipherFree() {
        return basicAlgorithmApi.cipherFree();
    }

    public BasicAlgorithmResponse cipherFinal() {
        return basicAlgorithmApi.cipherFinal();
    }

    public BasicAlgorithmResponse cipherFinalExtEnc() {
        return basicAlgorithmApi.cipherFinalExtEnc();
    }

    public BasicAlgorithmResponse cipherFinalExtDec(byte[] mac) {
        return basicAlgorithmApi.cipherFinalExtDec(mac);
    }

    public BasicAlgorithmResponse cipherUpdate(byte[] text) {
        return basicAlgorithmApi.cipherUpdate(text);
    }

    /**
     * Starts a new stream and returns a fresh response that later streaming calls on this client
     * keep updating.
     */
    public BasicAlgorithmResponse cipherInit(SymmetricAlgorithmType algorithmType, byte[] key, byte[] vector, boolean isEnc) {
        return basicAlgorithmApi.cipherInit(algorithmType, key, vector, isEnc);
    }

    /**
     * Reads the context from an earlier cipherInit or cipher2GetHeft; aad is passed through as
     * given.
     */
    public BasicAlgorithmResponse cipher2Enc(SymmetricAlgorithmType algorithmType, byte[] aad, byte[] text) {
        return basicAlgorithmApi.cipher2(algorithmType, aad, text, true);
    }

    public BasicAlgorithmResponse cipher2Dec(SymmetricAlgorithmType algorithmType, byte[] aad, byte[] text) {
        return basicAlgorithmApi.cipher2(algorithmType, aad, text, false);
    }

    public BasicAlgorithmResponse cipher2GenKey(byte[] macKey) {
        return basicAlgorithmApi.cipher2GenKey(macKey);
    }

    public BasicAlgorithmResponse cipher2GetHeft(SctRole role, int gmInsId) {
        return basicAlgorithmApi.cipher2GetHeft(role, gmInsId);
    }

}
