/*
 * Declares the Java side of a native interface: every method is a non-static native method
 * returning an int, so no logic runs in Java and each call goes straight into native code bound to
 * this class. Callers need an instance of the class. The native library that provides these
 * functions must be loaded before the first call, or the JVM throws UnsatisfiedLinkError. Data
 * goes in through arrays, Strings, primitives and objects, and many methods take a byte[] context
 * that other methods in this class also accept.
 */
package com.zentafen.smf_api;

import com.zentafen.smf.constant.UserInfo;
import com.zentafen.smf.model.ReturnByteArray;
import com.zentafen.smf.model.ReturnDouble;
import com.zentafen.smf.model.ReturnInt;
import com.zentafen.smf.model.config.user.UserConfig;

/**
 * @description: JNI
 **/
public final class SmfApiJavah {
    /**
     * JNI matches each method by the fully qualified class name, the method name and the parameter
     * types. Renaming the package, the class or any method, or changing a parameter type,
     * therefore breaks the link to the native code. Underscores in these names are escaped as _1
     * in the exported symbol names.
     */
    public native int SMF_EnCryptDataByPubKey(int privType, String certPath, String pubkey, int keylen, ReturnByteArray encPubKey);

    public native int SMF_DeCryptDataByPriKey(String pin, boolean isdec, String filename, int keylen, ReturnByteArray certContainer);

    /**
     * The boolean reaches native code as a jboolean, while pin, filename and the label are raw
     * byte arrays whose encoding is left to the caller.
     */
    public native int SMF_ImportPfx(byte[] pin, boolean isdec, byte[] filename, byte[] certlable);

    public native int SMF_PinReset(byte[] newPin, byte[] certCid);

    /**
     * Takes its arguments as Java Strings, unlike most methods here, which take byte[]; native
     * code receives them as jstring objects.
     */
    public native int SMF_RegisterUser(String company, String appName, String tid, String uid, String cardNum);

    /**
     * Receives the whole UserConfig object, so native code has to read its contents through JNI
     * field or method lookups by name. Renaming or retyping members of UserConfig can break this
     * call at run time rather than at compile time.
     */
    public native int SMF_ConfigInit(UserConfig userConfig);

    public native int smf_test();

    public native int SMF_SetProxyParam(int proxyConfigFlag, byte[] proxyConfig);

    /**
     * Every return type here is int, so a method can hand back a context or other data only by
     * writing into an argument object, such as a ReturnByteArray, that the caller still holds.
     */
    public native int SMF_LocalEnvInit(byte[] account, byte[] password, byte[] certCid, byte[] pin, byte[] extraAuthData, ReturnByteArray ctx);

    public native int SMF_Initialize(byte[] account, byte[] password, ReturnByteArray ctx);

    public native int SMF_InitializeEx(byte[] account, byte[] password, byte[] imei, byte[] imsi, ReturnByteArray ctx);

    public native int SMF_InitUserPolicy(byte[] ctx);

    public native int SMF_InitializeOffline_Ex(byte[] account, byte[] password, byte[] cardID, byte[] imsi, ReturnByteArray ctx);

    public native int SMF_InitializeOffline(byte[] account, byte[] password, ReturnByteArray ctx);

    public native int SMF_Uninitialize(byte[] ctx);

    /**
     * certLen is passed as a byte array rather than an int, like the length arguments of
     * SMF_Cipher, SMF_VerifyMessage_Ext and SMF_VerifyData.
     */
    public native int SMF_CertFastMgr(byte[] cid, int busType, int certType, byte[] certData, byte[] certData1, byte[] certLen, byte[] pin);

    public native int SMF_CertEnroll(byte[] ctx, byte[] social);

    public native int SMF_CertEnrollOffline(byte[] cid, byte[] social, byte[] ctx, ReturnByteArray certReq);

    public native int SMF_EncCertInstallOffline(byte[] cid, byte[] encCert, byte[] encKey);

    public native int SMF_CertInstall(byte[] ctx);

    public native int SMF_CertInstallOffline(byte[] cid, byte[] offlineCert);

    public native int SMF_CertUpdate(byte[] ctx);

    public native int SMF_CertUpdateOffline(byte[] cid, ReturnByteArray certReq);

    public native int SMF_CertRevoke(byte[] ctx);

    /**
     * SMF_CertRevokeByCid takes cids as byte[], while SMF_CertRevokeByCids takes them as a String
     * together with a context and a holder, so the two calls are not interchangeable.
     */
    public native int SMF_CertRevokeByCid(byte[] cid, byte[] cids);

    public native int SMF_CertRevokeByCids(byte[] ctx, String cids, ReturnByteArray certMsg);

    public native int SMF_CertRevokeOffline(byte[] ctx);

    public native int SMF_CertDelay(byte[] ctx);

    public native int SMF_CertDelayOffline(byte[] cid, ReturnByteArray certMsg);

    public native int SMF_CertRenew(byte[] ctx);

    public native int SMF_CertRenewOffline(byte[] cid, ReturnByteArray certReq);

    public native int SMF_CertRecover(byte[] ctx, byte[] social, byte[] cid, byte[] flag);

    /**
     * Produces two int values, the return value and the ReturnInt argument, and each must be read
     * separately.
     */
    public native int SMF_CertState(byte[] ctx, int check, ReturnInt certState);

    public native int SMF_CertAliasUpdate(byte[] ctx, String cid, String name);

    public native int SMF_CertQueryAllLocal(byte[] ctx, byte[] queryType, ReturnByteArray certList);

    public native int SMF_CertQueryAllEndpoint(byte[] ctx, ReturnByteArray certList);

    public native int SMF_ChangePin(byte[] ctx, byte[] oldPin, byte[] newPin, ReturnInt retryCount);

    public native int SMF_GetCertExpired(byte[] ctx, ReturnInt leftDays);

    public native int SMF_GetCid(byte[] ctx, ReturnByteArray cid);

    public native int SMF_GetCertInfo(byte[] ctx, int type, byte[] cert, ReturnByteArray certInfo);

    public native int SMF_GetCertInfoByOid(byte[] ctx, int type, byte[] oid, ReturnByteArray certInfo);

    public native int SMF_ExportCertificate(byte[] ctx, int type, ReturnByteArray cert);

    public native int SMF_VerifyPin(byte[] cid, byte[] pin, ReturnInt retryCount);

    public native int SMF_Cipher(byte[] ctx, byte[] cid, byte[] alg, byte[] text, byte[] textLen, ReturnByteArray cipherText, int mode);

    /**
     * SMF_CipherUpdate, SMF_CipherFinal, SMF_CipherFinalExtEnc, SMF_CipherFinalExtDec and
     * SMF_CipherFree each take a byte[] named cctx, the same name as SMF_CipherInit's last
     * parameter. Because arrays are passed by reference, native code sees their current contents
     * on every call.
     */
    public native int SMF_CipherInit(byte[] ctx, byte[] cid, byte[] alg, byte[] pin, int type, ReturnByteArray cctx);

    public native int SMF_CipherUpdate(byte[] cctx, byte[] dataIn, ReturnByteArray dataOut);

    public native int SMF_CipherFinal(byte[] cctx, ReturnByteArray dataOut);

    /**
     * SMF_CipherFinalExtEnc has two holder arguments, while SMF_CipherFinalExtDec takes pk as a
     * plain input array and has one holder, so the two signatures are not mirror images.
     */
    public native int SMF_CipherFinalExtEnc(byte[] cctx, ReturnByteArray dataOut, ReturnByteArray pk);

    public native int SMF_CipherFinalExtDec(byte[] cctx, byte[] pk, ReturnByteArray dataOut);

    public native int SMF_CipherFree(byte[] cctx);

    public native int SMF_Cipher2GenKey(byte[] cid, byte[] alg);

    public native int SMF_Cipher2Init(byte[] cid, String alg, byte[] pin, int mode);

    public native int SMF_Cipher2(byte[] cid, String alg, byte[] pin, byte[] data, ReturnByteArray cipherText, int mode);

    /**
     * Takes ctx as an int rather than the byte[] context used elsewhere, so a byte[] context from
     * another call cannot be passed in directly.
     */
    public native int SMF_Cipher2GetHeft(int ctx, int tag, ReturnByteArray heft, ReturnByteArray status);

    public native int SMF_GenRandom(int len, ReturnByteArray rand);

    public native int SMF_DigestInit(byte[] cid, int type, ReturnByteArray ctx);

    public native int SMF_DigestUpdate(byte[] ctx, byte[] data);

    public native int SMF_DigestFinal(byte[] ctx, ReturnByteArray digestInf);

    public native int SMF_Digest(byte[] cid, int type, byte[] data, ReturnByteArray digestInfo);

    public native int SMF_SignMessage(byte[] ctx, byte[] cid, ReturnByteArray signMsg);

    public native int SMF_SignData_ex(byte[] ctx, byte[] cid, ReturnByteArray signData);

    public native int SMF_SignData(byte[] ctx, byte[] cid, ReturnByteArray signature);

    public native int SMF_VerifyMessage(byte[] pin, byte[] signMsg);

    public native int SMF_VerifyMessageOnline(byte[] ctx, String signMsg, String cert, String pin);

    public native int SMF_VerifyMessage_Ext(byte[] pubCert, byte[] in, byte[] in_len, byte[] out);

    public native int SMF_VerifyData(byte[] cid, byte[] plain_data, int plain_data_len, byte[] signData, byte[] signdata_len);

    public native int SMF_VerifyData_ex(byte[] ctx, String signData, int plain_data_len, int signdata_len, String cert_b64, String pin);

    public native int SMF_EccDeCryptData(byte[] ctx, String signData, int plain_data_len, ReturnByteArray plain_data);

    public native int SMF_EncryptDataBySessionKey(byte[] encType, byte[] originData, String cid, byte[] encPubkey, ReturnByteArray encData);

    public native int SMF_DecryptDataBySessionKey(byte[] encData, byte[] signPubkey, byte[] signCert, ReturnByteArray originData);

    public native int SMF_DecryptMessage(byte[] certList, byte[] inMsg, ReturnByteArray outMsg);

    public native int SMF_VerifyMessage_Ex(byte[] pin, byte[] signdata, int type, ReturnByteArray originData);

    /**
     * certList is a byte[][], which JNI passes as an object array; native code has to fetch each
     * inner byte array from it element by element.
     */
    public native int SMF_EncryptMessage(byte[] certCid, byte[][] certList, int algoId, byte[] inData, ReturnByteArray outData);

    public native int SMF_SSLNew(byte[] ctx, ReturnByteArray sctx);

    public native int SMF_SSLNew_Ex(byte[] extraAuthData, int certId, ReturnByteArray sctx);

    public native int SMF_SSLConnect(byte[] sctx, byte[] addr, int port, int timeout);

    public native int SMF_SSLShutdown(byte[] sctx);

    public native int SMF_SSLFree(byte[] sctx);

    public native int SMF_SSLPending(byte[] sctx);

    public native int SMF_SSLRecv(byte[] sctx, ReturnByteArray msg);

    public native int SMF_SSLSend(byte[] sctx, byte[] msg);

    public native int SMF_SSLConnectAsynSocket(byte[] sctx, int socket);

    public native int SMF_SSLConnectSynSocket(byte[] certList, int socket);

    public native int SMF_SSLConnectTest(String host, int port, int type, int timeout, boolean flag);

    public native int SMF_SSLGetClientAddress(byte[] sctx, ReturnByteArray addr);

    public native int SMF_SSLGetSoket(byte[] sctx, ReturnInt socket);

    /**
     * The only method with ReturnDouble arguments, so its double values travel outside the int
     * return.
     */
    public native int SMF_SSLSpeedTest(String host, int port, int type, int timeout, int speedtimes, ReturnDouble totalspeed, ReturnDouble readspeed);

    public native int SMF_SSLSendEx(byte[] sctx, byte[] msg, ReturnInt msgLen);

    public native int SMF_SSLSetSocket(byte[] sctx, int socket);

    /**
     * value is typed Object, so the compiler accepts any reference here, including boxed numbers,
     * arrays or Strings, and a type mismatch can only show up inside native code.
     */
    public native int SMF_SetOption(byte[] ctx, int type, Object value);

    /**
     * Uses the nested type UserInfo.CommonValue as its argument object instead of one of the
     * Return* classes.
     */
    public native int SMF_GetInfo(byte[] ctx, int type, UserInfo.CommonValue commonValue);

    public native int SMF_ExportPublicKey(byte[] ctx, boolean isDer, int bufSize, ReturnByteArray result);

    public native int SMF_ErrString(byte[] ctx, int errCode, ReturnByteArray message);

    /**
     * smf_http_init and smf_http_init_ex end with a holder argument, and the other smf_http
     * methods take a byte[] handler or ctx. JNI names are case-sensitive, so these lower-case
     * names are bound exactly as written.
     */
    public native int smf_http_init(byte[] ctx, byte[] http_method, int port, int ssl_flag, int port_flag, ReturnByteArray http_ctx);

    public native int smf_http_init_ex(byte[] ctx, int protocolType, int port, int ssl_flag, ReturnByteArray httpContext);

    public native int smf_http_close(byte[] ctx);

    public native int smf_http_set_version(byte[] handler, int httpHeadVersion, int isUseChunkedEncode);

    public native int smf_http_set_url(byte[] handler, byte[] url, int cidFlag);

    public native int smf_http_add_header(byte[] handler, byte[] headName, byte[] headValue);

    public native int smf_http_send_request(byte[] handler, byte[] body);

    public native int smf_http_recv_response(byte[] handler, ReturnByteArray headName, int bodyLen);

    public native int smf_http_parse_data(byte[] handler, byte[] body, ReturnByteArray httpHead, ReturnByteArray recvData, ReturnInt recvDataLen);

    public native int smf_http_get_header_value(byte[] handler, byte[] headName, ReturnByteArray headValue);

    public native int smf_http_clear_header(byte[] handler);

    public native int smf_http_uninit(byte[] handler);

    public native int SMF_GetLastDetailError(byte[] ctx, int err_no, ReturnByteArray msg);

    public native int SMF_GetExtraAuthData(byte[] extraAuthData, ReturnByteArray extraAuthDataLen);

    public native int SMF_GetSdkVersion(ReturnByteArray sdkVersion);

    public native int SMF_OffInitByFindCert(byte[] cid, int timeout, byte[] appInfo, ReturnInt os, ReturnByteArray ctx);

    public native int SMF_DoAuth(byte[] cid, byte[] appInfo, byte[] body, byte[] resp);

    public native int SMF_InitAuth(byte[] str_in, int cid_in, byte[] data_in, ReturnByteArray ctx);

    public native int SMF_InitAuth_Ex(byte[] str_in, int cid_in, byte[] data_in, byte[] appInfo, byte[] authOsVersion, byte[] socialCode, ReturnByteArray ctx);

    /**
     * Adds a boolean client_run_cert to the parameters of SMF_DoAuth. Both methods take resp as a
     * plain byte[] rather than a holder, so native code can only write into an array of the size
     * the caller allocated.
     */
    public native int SMF_DoAuthEx(byte[] cid, byte[] appInfo, byte[] body, byte[] resp, boolean client_run_cert);

    public native int SMF_ClearAuthToken(byte[] ctx);

    public native int SMF_InitializeTidUid(byte[] account, byte[] password, byte[] tid, byte[] uid, byte[] ail_config_file, ReturnByteArray ctx);

    public native int SMF_ResetAllData();

    public native int SMF_ResetAll(byte[] ctx);

    public native int SMF_ParseSignedMessage(String signdata, int pt, int len, ReturnByteArray cid);

    public native int SMF_PinResetOffline(byte[] social, byte[] cid, byte[] pin);

    /**
     * in_len and alg_id are ints here, while SMF_VerifyMessage_Ext passes in_len as a byte[].
     */
    public native int SMF_SignMessage_Ext(byte[] pubCert, byte[] in, int in_len, int alg_id, ReturnByteArray out);
}
