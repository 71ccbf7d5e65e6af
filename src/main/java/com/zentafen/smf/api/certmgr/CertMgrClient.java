package com.zentafen.smf.api.certmgr;

import com.zentafen.smf.constant.CertMgrType;
import com.zentafen.smf.constant.CertOption;
import com.zentafen.smf.constant.CertType;
import com.zentafen.smf.constant.DigestType;
import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.constant.ProxyProtocolType;
import com.zentafen.smf.constant.PubkeyType;
import com.zentafen.smf.constant.SignDataItem;
import com.zentafen.smf.constant.SignFlag;
import com.zentafen.smf.constant.SpeedTestFlag;
import com.zentafen.smf.constant.SymmetricAlgorithmType;
import com.zentafen.smf.constant.UserInfo;
import com.zentafen.smf.constant.UserOption;
import com.zentafen.smf.exception.SmfException;
import com.zentafen.smf.helper.StringUtils;
import com.zentafen.smf.model.config.auth.doauth.DoAuthConfig;
import com.zentafen.smf.model.config.auth.initauth.InitAuthConfig;
import com.zentafen.smf.model.config.cert.CertMgrConfig;
import com.zentafen.smf.model.config.cert.OfflineCertMgrConfig;
import com.zentafen.smf.model.config.cert.OnlineCertMgrConfig;
import com.zentafen.smf.model.config.user.UserConfig;
import com.zentafen.smf.model.response.BaseResponse;
import com.zentafen.smf.model.response.cert.CertMgrResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 移动安全SDK证书管理客户端
 */
public class CertMgrClient {

    public final AbstractCertMgrApi certMgrApi;
    public String tid;
    /**
     * Registry of initialised clients keyed by tid only. initSmf adds an entry, and
     * releaseResource removes the entry only while it holds this client. A later successful
     * initSmf with the same tid replaces the earlier client here.
     */
    public static final Map<String, CertMgrClient> CERT_MGR_CLIENT_MAP = new ConcurrentHashMap<>();

    /**
     * 创建证书管理客户端实例
     *
     * @param certMgrType 证书管理类型
     */

    public CertMgrClient(CertMgrType certMgrType) {
        // A null certMgrType makes this switch throw NullPointerException. Any enum constant
        // without a case reaches the RuntimeException below.
        switch (certMgrType) {
            case CERT_MGR_ONLINE:
                this.certMgrApi = new OnlineCertMgrApi();
                break;
            case CERT_MGR_OFFLINE:
                this.certMgrApi = new OfflineCertMgrApi();
                break;
            case CERT_MGR_SIMPLE:
                this.certMgrApi = new SimpleCertMgrApi();
                break;
            default:
                throw new RuntimeException("证书管理类型错误");
        }
    }

    /**
     * 重置所有数据
     */

    public static CertMgrResponse resetAllData() {
        return (CertMgrResponse) AbstractCertMgrApi.resetAllData();
    }

    /**
     * 用户注册
     *
     * @param tid         租户 ID
     * @param userAccount 用户账号
     * @param userPwd     用户密码
     * @param cert        根证书内容
     */

    public CertMgrResponse RegisteUser(String tid, String userAccount, String userPwd, String cert) {
        return (CertMgrResponse) certMgrApi.RegisteUser(tid, userAccount, userPwd, cert);
    }

    /**
     * SSL 连接测试
     *
     * @param sslUrl               URL
     * @param sslPort              端口
     * @param timeout              超时时间（单位毫秒）
     * @param timeoutRetryCount    超时重试次数
     * @param isSupportTwoWayAuth  是否支持双向认证
     */

    public CertMgrResponse SSLConnectTest(String sslUrl, int sslPort, int timeout, int timeoutRetryCount, boolean isSupportTwoWayAuth) {
        return (CertMgrResponse) certMgrApi.SSLConnectTest(sslUrl, sslPort, timeout, timeoutRetryCount, isSupportTwoWayAuth);
    }

    /**
     * 证书离线导入
     *
     * @param signCert  签名证书
     * @param encCert   加密证书
     * @param encKey    加密证书私钥密钥串
     */

    public CertMgrResponse certInstallOffline(String signCert, String encCert, String encKey) {
        // This works only for a client built with CERT_MGR_OFFLINE. With CERT_MGR_ONLINE the cast
        // throws ClassCastException.
        return ((OfflineCertMgrApi) certMgrApi).certInstallOffline(signCert, encCert, encKey);
    }

    /**
     * 查询本地证书状态
     */

    public CertMgrResponse certLocalState() {
        return certMgrApi.certLocalState();
    }

    /**
     * 证书管理
     *
     * @param config  证书管理配置
     */

    public CertMgrResponse certMgr(CertMgrConfig config) {
        return certMgrApi.certMgr(config);
    }

    /**
     * 查询服务端证书列表
     *
     * @param config  证书管理配置
     */

    public CertMgrResponse certQueryAllEndpoint(CertMgrConfig config) {
        // A fresh response object is handed down for the backend to fill and return.
        CertMgrResponse certMgrResponse = new CertMgrResponse();
        return (CertMgrResponse) certMgrApi.certQueryAllEndpoint(config, certMgrResponse);
    }

    /**
     * 查询本地证书列表
     *
     * @param config  证书管理配置
     */

    public CertMgrResponse certQueryAllLocal(CertMgrConfig config) {
        return (CertMgrResponse) certMgrApi.certQueryAllLocal(config);
    }

    /**
     * 查询服务端证书状态
     */

    public CertMgrResponse certServerState() {
        return certMgrApi.certServerCert();
    }

    /**
     * 修改 PIN 码
     *
     * @param oldPin  旧 PIN 码
     * @param newPin  新 PIN 码
     */

    public CertMgrResponse changePin(String oldPin, String newPin) {
        return (CertMgrResponse) certMgrApi.changePin(oldPin, newPin);
    }

    /**
     * 清除认证码缓存
     */

    public CertMgrResponse clearAuthToken() {
        return (CertMgrResponse) certMgrApi.clearAuthToken();
    }

    /**
     * 数据解密
     *
     * @param data       待解密的数据
     * @param sessionKey 解密用的对称密钥
     */

    public CertMgrResponse decryptDataBySessionKey(byte[] data, byte[] sessionKey) {
        return (CertMgrResponse) certMgrApi.decryptDataBySessionKey(data, sessionKey);
    }

    /**
     * 解密并验证签名数字信封事件，输出信封内原文消息与原文签名
     *
     * @param cipherText 已签名数字信封密文
     */

    public CertMgrResponse decryptMessage(String cipherText) {
        return (CertMgrResponse) certMgrApi.decryptMessage(cipherText);
    }

    /**
     * SM 认证，自动完成证书更新事件
     *
     * @param doAuthConfig SM 认证配置
     */

    public CertMgrResponse doAuth(DoAuthConfig doAuthConfig) {
        // This works only for a client built with CERT_MGR_ONLINE. Any other type makes the cast
        // throw ClassCastException.
        return (CertMgrResponse) ((OnlineCertMgrApi) certMgrApi).doAuth(doAuthConfig);
    }

    /**
     * SM2 解密
     *
     * @param cipherText 已签名数字信封密文
     * @param algoId     加解密算法ID
     */

    public CertMgrResponse eccDecryptData(String cipherText, int algoId) {
        return (CertMgrResponse) certMgrApi.eccDecryptData(cipherText, algoId);
    }

    /**
     * 数据加密
     *
     * @param data          待加密的数据
     * @param algo          对称算法
     * @param sessionKey    加密用的对称密钥
     */

    public CertMgrResponse encryptDataBySessionKey(byte[] data, SymmetricAlgorithmType algo, byte[] sessionKey) {
        return (CertMgrResponse) certMgrApi.encryptDataBySessionKey(data, algo, sessionKey);
    }

    /**
     * 生成数字信封事件（不签名）
     *
     * @param receivers    加密证书公钥列表
     * @param plainMessage 原文消息
     */

    public CertMgrResponse encryptMessage(String[] receivers, String plainMessage) {
        return (CertMgrResponse) certMgrApi.encryptMessage(receivers, plainMessage);
    }

    /**
     * 导出证书
     *
     * @param certType 证书类型
     */

    public CertMgrResponse exportCertByCertType(CertType certType) {
        return (CertMgrResponse) certMgrApi.exportCertificate(certType);
    }

    /**
     * 导出证书公钥
     *
     * @param certType   证书类型
     * @param pubkeyType 证书公钥类型
     */

    public CertMgrResponse exportPublicKey(CertType certType, PubkeyType pubkeyType) {
        return (CertMgrResponse) certMgrApi.exportPublicKey(certType, pubkeyType);
    }

    /**
     * 导出证书,依次导出签名证书和加密证书
     */
    public CertMgrResponse exportSignAndEncCert() {
        // The SIGN export runs first; its failure is returned as is. On success the ENC export's
        // response also carries the signing certificate.
        CertMgrResponse signResponse = exportCertByCertType(CertType.SIGN);
        if (!signResponse.isSuccessful()) {
            return signResponse;
        }
        return exportCertByCertType(CertType.ENC).setSignCert(signResponse.getSignCert());
    }

    /**
     * 导出签名证书
     */

    public CertMgrResponse exportSignCert() {
        return exportCertByCertType(CertType.SIGN);
    }

    /**
     * 获取证书失效时间
     */
    public CertMgrResponse getCertExpired() {
        return (CertMgrResponse) certMgrApi.getCertExpired();
    }

    /**
     * 获取证书指定字段信息
     *
     * @param certType  证书类型
     * @param certField 证书字段
     */

    public CertMgrResponse getCertInfo(CertType certType, String certField) {
        return (CertMgrResponse) certMgrApi.getCertInfo(certType, certField);
    }

    /**
     * 获取证书指定oid字段信息
     *
     * @param certType 证书类型
     * @param oidInfo  证书扩展字段oid
     */

    public CertMgrResponse getCertInfoByOid(CertType certType, String oidInfo) {
        return (CertMgrResponse) certMgrApi.getCertInfoByOid(certType, oidInfo);
    }

    /**
     * 获取证书 ID
     */
    public CertMgrResponse getCid() {
        return (CertMgrResponse) certMgrApi.getCid();
    }

    /**
     * 获取上下文
     */

    public byte[] getCtx() {
        return certMgrApi.getCtx();
    }

    /**
     * 获取扩展认证数据
     */
    public CertMgrResponse getExtraAuthData() {
        return (CertMgrResponse) certMgrApi.getExtraAuthData();
    }

    /**
     * The argument itself is returned. Failure is reported as an SmfException carrying the
     * response code and message, not as a response object.
     */
    public UserInfo getInfo(UserInfo userInfo) throws SmfException {
        BaseResponse baseResponse = certMgrApi.getInfo(userInfo);

        if (!baseResponse.isSuccessful()) {
            throw new SmfException(baseResponse.getCode(), baseResponse.getMsg());
        }

        return userInfo;
    }

    /**
     * 获取最近一次接口调用的返回信息
     */

    public CertMgrResponse getResponse() {
        return certMgrApi.getResponse();
    }

    /**
     * 获取SDK版本号
     */

    public CertMgrResponse getSdkVersion() {
        return (CertMgrResponse) certMgrApi.getSdkVersion();
    }

    /**
     * 导入加密 Pfx 证书
     *
     * @param encodeCert  加密证书
     * @param encodeKey   加密私钥密钥串
     */

    public CertMgrResponse importEncPfx(byte[] encodeCert, byte[] encodeKey) {
        return (CertMgrResponse) certMgrApi.importEncPfx(encodeCert, encodeKey);
    }

    /**
     * 导入签名和加密 Pfx 证书
     *
     * @param signCert 签名证书
     * @param signKey  签名私钥密钥串
     * @param encCert  加密证书
     */

    public CertMgrResponse importSignAndEncPfx(byte[] signCert, byte[] signKey, byte[] encCert) {
        return (CertMgrResponse) certMgrApi.importSignAndEncPfx(signCert, signKey, encCert);
    }

    /**
     * 导入签名 Pfx 证书
     *
     * @param signCert 签名证书
     * @param signKey  签名私钥密钥串
     */

    public CertMgrResponse importSignPfx(byte[] signCert, byte[] signKey) {
        return (CertMgrResponse) certMgrApi.importSignPfx(signCert, signKey);
    }

    /**
     * 初始化智能身份认证事件
     *
     * @param initAuthConfig 初始化认证配置
     */

    public CertMgrResponse initAuth(InitAuthConfig initAuthConfig) {
        // This works only for a client built with CERT_MGR_ONLINE. Any other type makes the cast
        // throw ClassCastException.
        return (CertMgrResponse) ((OnlineCertMgrApi) certMgrApi).initAuth(initAuthConfig);
    }

    /**
     * 初始化
     *
     * @param userConfig 用户配置
     */

    public CertMgrResponse initSmf(UserConfig userConfig) {

        // tid is assigned before the native init runs, so it keeps the user ID even when init
        // fails. releaseResource later removes by this value.
        tid = userConfig.getUserId();
        CertMgrResponse certMgrResponse = (CertMgrResponse) certMgrApi.initSmf(userConfig);

        // A client is registered only when tid is non-empty and the init response code is 0.
        if (!StringUtils.isEmpty(tid) && certMgrResponse.getCode() == 0) {
            CERT_MGR_CLIENT_MAP.put(tid, this);
        }

        return certMgrResponse;
    }

    /**
     * 解签数据验证原文和原文签名
     *
     * @param signedMsg 签名串
     */

    public CertMgrResponse parseSignedMessage(String signedMsg, int version, SignDataItem item) {
        return (CertMgrResponse) certMgrApi.parseSignedMessage(signedMsg, version, item);
    }

    /**
     * PIN 码重置
     *
     * @param pin     新 PIN 码
     */

    public CertMgrResponse pinReset(String pin) {
        // Reuses certMgr with CERTMGR_CERT_UNLOCK instead of a dedicated call. The new PIN travels
        // in the config.
        CertMgrConfig certMgrConfig = new OnlineCertMgrConfig(pin);
        certMgrConfig.setCertOption(CertOption.CERTMGR_CERT_UNLOCK);
        return certMgrApi.certMgr(certMgrConfig);
    }

    /**
     * PIN 码重置（离线）
     *
     * @param adminPin 管理员 PIN 码
     * @param pin      新 PIN 码
     */

    public CertMgrResponse pinResetOffline(String adminPin, String pin) {
        // The admin PIN is set after construction and read by the offline unlock together with the
        // new PIN.
        CertMgrConfig certMgrConfig = new OfflineCertMgrConfig(pin, "");
        certMgrConfig.setCertOption(CertOption.CERTMGR_CERT_UNLOCK);
        ((OfflineCertMgrConfig) certMgrConfig).setAdminPin(adminPin);
        return certMgrApi.certMgr(certMgrConfig);
    }

    /**
     * 释放资源
     */

    public CertMgrResponse releaseResource() {
        CertMgrResponse certMgrResponse = (CertMgrResponse) certMgrApi.releaseResource();

        // tid stays null until initSmf has run, so releasing an uninitialised client leaves the
        // map untouched.
        if (tid != null) {
            CERT_MGR_CLIENT_MAP.remove(tid, this);
        }

        return certMgrResponse;
    }

    /**
     * 重置所有业务数据
     */

    public CertMgrResponse resetAll() {
        return (CertMgrResponse) certMgrApi.resetAll();
    }

    /**
     * 设置选项
     *
     * @param userOption 选项
     * @param value      选项值
     */

    public CertMgrClient setOption(UserOption userOption, Object value) throws SmfException {

        // The value is type-checked before anything reaches certMgrApi. A mismatch throws
        // ERROR_PARAM without calling the backend.
        if (!userOption.typeCheck(value)) {
            throw new SmfException(ErrorCode.ERROR_PARAM.getCode(), ErrorCode.ERROR_PARAM.getMessage());
        }

        BaseResponse baseResponse = certMgrApi.setOption(userOption, value);

        if (!baseResponse.isSuccessful()) {
            throw new SmfException(baseResponse.getCode(), baseResponse.getMsg());
        }

        // Returning this lets several setOption calls be chained. Each call either succeeds or
        // throws.
        return this;
    }

    /**
     * 设置代理参数
     *
     * @param type    代理协议类型
     * @param content 代理参数
     */

    public CertMgrResponse setProxyParam(ProxyProtocolType type, String content) {
        return (CertMgrResponse) certMgrApi.setProxyParam(type, content);
    }

    /**
     * 数据签名
     *
     * @param data 待签名的数据
     */
    public CertMgrResponse signData(String data) {
        return (CertMgrResponse) certMgrApi.signData(data);
    }

    /**
     * 数据签名
     *
     * @param message 需要签名的原文消息
     */

    public CertMgrResponse signMessage(String message) {
        return (CertMgrResponse) certMgrApi.signMessage(message);
    }

    /**
     * SSL 测速
     *
     * @param url                URL
     * @param port               端口
     * @param timeout            超时时间（单位毫秒）
     * @param retryCount         重试次数
     * @param twoWayAuthFlag     测速标志
     */

    public CertMgrResponse sslSpeedTest(String url, int port, int timeout, int retryCount, SpeedTestFlag twoWayAuthFlag) {
        return (CertMgrResponse) certMgrApi.sslSpeedTest(url, port, timeout, retryCount, twoWayAuthFlag);
    }

    /**
     * 数据签名验证
     *
     * @param algorithm     数据摘要算法
     * @param message       待验证的数据
     * @param signature     数据签名
     * @param signCert      签名证书
     */

    public CertMgrResponse verifyData(DigestType algorithm, String message, String signature, String signCert) {
        return (CertMgrResponse) certMgrApi.verifyData(algorithm, message, signature, signCert);
    }

    /**
     * 验证签名数字信封事件，输出信封内原文消息与原文签名
     *
     * @param message 已签名数字信封密文
     */

    public CertMgrResponse verifyMessage(String message) {
        return (CertMgrResponse) certMgrApi.verifyMessage(message);
    }

    /**
     * 验证签名数字信封事件，输出信封内原文消息与原文签名
     *
     * @param message  已签名数字信封密文
     * @param needCert   是否需要额外验证
     */

    public CertMgrResponse verifyMessage(String message, boolean needCert) {
        return (CertMgrResponse) certMgrApi.verifyMessage(message, needCert);
    }

    /**
     * 验证签名数字信封事件，输出信封内原文消息与原文签名
     *
     * @param message       已签名数字信封密文
     * @param ocspStatus    ocsp信息
     * @param caCert        CA证书
     */

    public CertMgrResponse verifyMessageOnline(String message, String ocspStatus, String caCert) {
        return (CertMgrResponse) certMgrApi.verifyMessageOnline(message, ocspStatus, caCert);
    }

    /**
     * 签名验证 PIN 码
     *
     * @param pin PIN 码
     */

    public CertMgrResponse verifyPin(String pin) {
        return certMgrApi.verifyPin(pin);
    }

    /**
     * 数据签名
     *
     * @param message   需要签名的原文消息
     * @param algorithm 签名使用的摘要算法
     * @param signFlag  数字信封签名策略
     */

    public CertMgrResponse signMessage(String message, DigestType algorithm, SignFlag signFlag) {
        return (CertMgrResponse) certMgrApi.signMessage(message, algorithm, signFlag);
    }

    /**
     * 证书离线导入
     *
     * @param signPfxParam  签名证书
     */
    public CertMgrResponse certInstallOffline(String signPfxParam) {
        // Both the encryption certificate and the key are passed as null. The offline import
        // checks encCert with StringUtils.isEmpty before it installs an encryption certificate.
        return certInstallOffline(signPfxParam, null, null);
    }

    /**
     * 验证签名数字信封事件，输出信封内原文消息与原文签名
     *
     * @param message   已签名数字信封密文
     * @param needCert  是否需要额外验证
     * @param extraData  第三方验证参数,传证书链或者ocsp都可以
     */

    public CertMgrResponse verifyMessage(String message, String needCert, String extraData) {
        return (CertMgrResponse) certMgrApi.verifyMessage(message, needCert, extraData);
    }
}
