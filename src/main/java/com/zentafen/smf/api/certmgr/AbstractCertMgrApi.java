/*
 * Wraps each certificate, PIN, crypto and SSL call of the inherited smfApi into a fresh
 * CertMgrResponse, using the SDK result object as the only source of codes and data. Calls that
 * change certificate state (PIN checks, imports, resets, init and the certMgr dispatcher) then
 * re-query the local certificate status and copy code, status and context into the shared response
 * field through syncResponse. certMgr runs the subclass hook prepareJob first and then routes to a
 * subclass hook chosen by the option. initSmf must run before RegisteUser, because that method
 * reads userConfig.
 */
package com.zentafen.smf.api.certmgr;

import com.zentafen.smf.api.AbstractSmfApi;
import com.zentafen.smf.api.SmfApi;
import com.zentafen.smf.constant.CertOption;
import com.zentafen.smf.constant.CertStatus;
import com.zentafen.smf.constant.CertType;
import com.zentafen.smf.constant.DigestType;
import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.constant.LocalOnly;
import com.zentafen.smf.constant.ProxyProtocolType;
import com.zentafen.smf.constant.PubkeyType;
import com.zentafen.smf.constant.SignDataItem;
import com.zentafen.smf.constant.SignFlag;
import com.zentafen.smf.constant.SpeedTestFlag;
import com.zentafen.smf.constant.SymmetricAlgorithmType;
import com.zentafen.smf.constant.UserInfo;
import com.zentafen.smf.constant.UserOption;
import com.zentafen.smf.model.SmfApiResult;
import com.zentafen.smf.model.config.cert.CertMgrConfig;
import com.zentafen.smf.model.config.user.UserConfig;
import com.zentafen.smf.model.response.BaseResponse;
import com.zentafen.smf.model.response.cert.CertMgrResponse;

public abstract class AbstractCertMgrApi extends AbstractSmfApi<CertMgrResponse> {
	/**
	 * Shared snapshot of the latest state-changing result, updated only through syncResponse and
	 * read through getResponse; per-call methods return their own local response instead.
	 */
	public CertMgrResponse response = new CertMgrResponse();
	/**
	 * Stays null until initSmf stores the configuration; RegisteUser dereferences it, so it throws
	 * NullPointerException if called before initSmf.
	 */
	public UserConfig userConfig = null;

	/**
	 * 恢复出厂接口
	 * 
	 * @return 返回码
	 */
	public static BaseResponse resetAllData() {
		// Uses a new SmfApi rather than the instance one, because the method is static and has no
		// smfApi field to use.
		SmfApiResult ret = new SmfApi().resetAllData();
		CertMgrResponse response = new CertMgrResponse();
		// Code and message are copied only on failure; on success the caller gets a newly
		// constructed response with its default code.
		if (!ret.isSuccess()) {
			response.setCode(ret.getCode());
			response.setMsg(ret.getMessage());
		}
		return response;
	}

	/**
	 * 注册用户接口
	 * 
	 * @param userName
	 *            用户名
	 * @param userId
	 *            用户id
	 * @param email
	 *            email
	 * @param mobile
	 *            手机号
	 * @return 返回码
	 */
	public BaseResponse RegisteUser( String userName, String userId, String email, String mobile) {
		CertMgrResponse response = new CertMgrResponse();
		// The registration server address comes from the stored userConfig, not from a parameter.
		SmfApiResult ret = smfApi.registerUser(userConfig.getCertServerUrl(), userName, userId, email, mobile);
		return this.updateResponse(ret, response);
	}

	/**
	 * SSL连通性测试接口
	 * 
	 * @param host
	 *            主机名
	 * @param port
	 *            端口号
	 * @param connectTimeout
	 *            连接超时
	 * @param readTimeout
	 *            读超时
	 * @param checkCert
	 *            测试标志
	 * @return 返回码
	 */
	public BaseResponse SSLConnectTest(String host, int port, int connectTimeout, int readTimeout, boolean checkCert) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.sslConnectTest(host, port, connectTimeout, readTimeout, checkCert);
		return this.updateResponse(ret, response);
	}

	/**
	 * 查询证书本地状态（不验证PIN码）
	 * 
	 * @return 返回码
	 */
	public CertMgrResponse certLocalState() {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.certState(LocalOnly.LOCAL);
		// The status is written both to the inherited status holder and to the returned response,
		// and then synced into the shared field.
		this.setCertStatus(ret.getCertStatus());
		this.updateResponse(ret, response).setCertStatus(ret.getCertStatus());
		syncResponse(response);
		return response;
	}

	public CertMgrResponse certMgr(CertMgrConfig certConf) {
		CertMgrResponse ret = new CertMgrResponse();
		// prepareJob runs before any option is examined, so a subclass can set up state for every
		// branch, including an unknown option.
		prepareJob(certConf);
		CertOption certOption = certConf.getCertOption();

		if (certOption == CertOption.CERTMGR_CERT_ENROLL) {
			certEnroll(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_CERT_DELAY) {
			// Extending a certificate requires a correct PIN first; on a wrong PIN the method
			// returns early, so neither certState nor syncResponse runs beyond what verifyPin
			// already did.
			verifyPin(certConf.getPin(), ret);
			if (!ret.isSuccessful()) {
				return ret;
			}
			certDelay(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_CERT_REVOKE) {
			/* 先校验PIN,如果返回需要重置则获取cid并按cid作废，否则返回错误 */
			ret = verifyPin(certConf.getPin());
			if (ret.isSuccessful()) {
				certRevoke(certConf, ret);
			} else if (ret.getCode() == ErrorCode.ERROR_APP_NEED_RESET.getCode()) {
				// getCid builds its response as a CertMgrResponse, so this cast holds for the
				// implementation shown here.
				CertMgrResponse cidRet = (CertMgrResponse) this.getCid();
				if (!cidRet.isSuccessful()) {
					return cidRet;
				}
				// Overwrites any certId the caller put in certConf, so certRevokeByCid uses the
				// CID read from the local certificate.
				certConf.setCertId(cidRet.getCertCid());
				// ret still carries the ERROR_APP_NEED_RESET result from verifyPin at this point;
				// the hook receives that same object.
				certRevokeByCid(certConf, ret);
			} else {
				return ret;
			}
		} else if (certOption == CertOption.CERTMGR_CERT_REVOKE_BY_CID) {
			certRevokeByCid(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_CERT_REVOKE_BY_CIDS) {
			certRevokeByCids(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_CERT_UNLOCK) {
			certUnlock(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_QUERY_CERT_ALLENDPOINT) {
			certQueryAllEndpoint(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_QUERY_CERT_ALLLOCAL) {
			certQueryAllLocal(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_UPDATE_CERTALIAS_BY_CID) {
			certUpdateAlias(certConf, ret);
		} else if (certOption == CertOption.CERTMGR_CERT_FASTAUTH) {
			fastAuth(certConf, ret);
		} else {
			// An option that no branch matches ends as ERR_WRONG_CERT_OPTION and returns at the
			// next check, without touching certificate status.
			ret.setCode(ErrorCode.ERR_WRONG_CERT_OPTION.getCode());
			ret.setMsg(ErrorCode.ERR_WRONG_CERT_OPTION.getMessage());
		}
		// Failed operations return before certState and syncResponse, so the shared response keeps
		// its previous status unless a branch already synced it.
		if (!ret.isSuccessful()) {
			return ret;
		}
		// After a successful operation the local certificate status is re-read into ret and the
		// inherited status holder, and then copied to the shared field.
		certState(ret);
		syncResponse(ret);
		return ret;
	}

	/**
	 * 查询本地存储的所有证书信息
	 * 
	 * @param certConf
	 *            证书管理配置对象
	 * @return 返回码
	 */
	public BaseResponse certQueryAllLocal(CertMgrConfig certConf) {
		CertMgrResponse response = new CertMgrResponse();
		String dir = certConf.getCertDir();
		String dfk = certConf.getDevDfk();
		// Certificates are listed from the directory and device key given in the configuration; no
		// PIN is checked.
		SmfApiResult ret = smfApi.certQueryAllLocal(dir, dfk);
		return this.updateResponse(ret, response).setCertList(ret.getCertList());
	}

	/**
	 * 查询服务器证书状态（不验证PIN码）
	 * 
	 * @return 返回码
	 */
	public CertMgrResponse certServerCert() {
		CertMgrResponse response = new CertMgrResponse();
		// Same flow as certLocalState, but the status is requested with LocalOnly.SERVER instead
		// of LOCAL.
		SmfApiResult ret = smfApi.certState(LocalOnly.SERVER);
		this.setCertStatus(ret.getCertStatus());
		this.updateResponse(ret, response).setCertStatus(ret.getCertStatus());
		this.syncResponse(response);
		return response;
	}


	/**
	 * 查询证书本地状态（不验证PIN码）
	 * 
	 * @param response
	 *            结果对象
	 */
	public void certState(CertMgrResponse response) {
		// Helper used after state-changing calls; it writes into the caller's response and does
		// not call syncResponse itself.
		SmfApiResult ret = smfApi.certState(LocalOnly.LOCAL);
		this.setCertStatus(ret.getCertStatus());
		this.updateResponse(ret, response).setCertStatus(ret.getCertStatus());
	}

	/**
	 * 修改PIN接口
	 * 
	 * @param oldPin
	 *            原PIN码
	 * @param newPin
	 *            新PIN码
	 * @return 返回码
	 */
	public BaseResponse changePin(String oldPin, String newPin) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.changePin(oldPin, newPin);
		// The retry count is copied whether or not the change succeeded, so callers can show how
		// many attempts remain.
		this.updateResponse(ret, response).setRetryCount(ret.getRetryCount());

		if (response.isSuccessful()) {
			this.certState(response);
		} else {
			// A count of zero or less marks the certificate as locked. For example, a count of 0
			// sets CERT_ST_LOCKED, while a count of 2 leaves the status as the SDK reported it.
			if (ret.getRetryCount() <= 0) {
				response.setCertStatus(CertStatus.CERT_ST_LOCKED);
				this.setCertStatus(CertStatus.CERT_ST_LOCKED);
			}
		}

		// Applies the changePin result again after certState may have written its own query result
		// into the same response.
		this.updateResponse(ret, response);

		this.syncResponse(response);
		return response;
	}

	/**
	 * 清除AuthToken
	 * 
	 * @return 返回码
	 */
	public BaseResponse clearAuthToken() {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.clearAuthToken();
		return this.updateResponse(ret, response);
	}

	/**
	 * 使用session key解密数据
	 * 
	 * @param aesKey
	 *            AES密钥
	 * @param cipher
	 *            密文数据
	 * @return 返回码
	 */
	public BaseResponse decryptDataBySessionKey(byte[] aesKey, byte[] cipher) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.decryptDataBySessionKey(aesKey, cipher);
		return this.updateResponse(ret, response).setCipherText(ret.getCipherText());
	}

	/**
	 * 解密消息
	 * 
	 * @param message
	 *            加密的消息
	 * @return 返回码
	 */
	public BaseResponse decryptMessage(String message) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.decryptMessage(message);
		// The decrypted bytes become a String using the platform default charset.
		return this.updateResponse(ret, response).setOriginData(new String(ret.getOriginal()));
	}

	/**
	 * ECC私钥解密数据
	 * 
	 * @param data
	 *            待解密数据
	 * @param keyIndex
	 *            密钥索引
	 * @return 返回码
	 */
	public BaseResponse eccDecryptData(String data, int keyIndex) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.eccDecryptData(data, keyIndex);
		return this.updateResponse(ret, response).setOriginData(new String(ret.getOriginal()));
	}

	/**
	 * 使用session key加密数据
	 * 
	 * @param aesKey
	 *            AES密钥
	 * @param aesSpec
	 *            对称算法类型
	 * @param data
	 *            待加密数据
	 * @return 返回码
	 */
	public BaseResponse encryptDataBySessionKey(byte[] aesKey, SymmetricAlgorithmType aesSpec, byte[] data) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.encryptDataBySessionKey(aesKey, aesSpec, data);
		return this.updateResponse(ret, response).setCipherText(ret.getCipherText());
	}

	/**
	 * 使用证书加密消息
	 * 
	 * @param certs
	 *            接收方证书
	 * @param message
	 *            待加密消息
	 * @return 返回码
	 */
	public BaseResponse encryptMessage(String[] certs, String message) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.encryptMessage(certs, message);
		return this.updateResponse(ret, response).setPkcs7Msg(ret.getPkcs7Msg());
	}

	/**
	 * 导出证书B64数据
	 * 
	 * @param property
	 *            签名或者加密
	 * @return 返回码
	 */
	public BaseResponse exportCertificate(CertType property) {
		SmfApiResult ret = smfApi.exportCertificate(property);
		CertMgrResponse response = new CertMgrResponse();
		this.updateResponse(ret, response);
		if (response.isSuccessful()) {
			// Any property other than CertType.SIGN fills the encryption-certificate field; the
			// certificate is only set when the export succeeded.
			if (property.equals(CertType.SIGN)) {
				response.setSignCert(ret.getB64Cert());
			} else {
				response.setEncCert(ret.getB64Cert());
			}
		}
		return response;
	}

	/**
	 * 导出公钥值
	 * 
	 * @param property
	 *            签名或者加密
	 * @param pubkeyType
	 *            公钥类型
	 * @return 返回码
	 */
	public BaseResponse exportPublicKey(CertType property, PubkeyType pubkeyType) {
		SmfApiResult ret = smfApi.exportPublicKey(property, pubkeyType);
		CertMgrResponse response = new CertMgrResponse();
		this.updateResponse(ret, response);
		// Same SIGN-versus-other routing as exportCertificate, applied to the Base64 public key.
		if (response.isSuccessful()) {
			if (property.equals(CertType.SIGN)) {
				response.setSignPubkey(ret.getB64PublicKey());
			} else {
				response.setEncPubkey(ret.getB64PublicKey());
			}
		}
		return response;
	}

	/**
	 * 查询证书剩余时间
	 * 
	 * @return 返回码
	 */
	public BaseResponse getCertExpired() {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.getCertExpired();
		return this.updateResponse(ret, response).setLeftDays(ret.getLeftDays());
	}

	/**
	 * 获取证书详细信息
	 * 
	 * @param property
	 *            签名或加密
	 * @param keyword
	 *            查询信息项
	 * @return 返回码
	 */
	public BaseResponse getCertInfo(CertType property, String keyword) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.getCertInfo(property, keyword);
		return this.updateResponse(ret, response).setCertInfo(ret.getCertInfo());
	}

	/**
	 * 按OID获取证书详细信息
	 * 
	 * @param property
	 *            签名或加密
	 * @param oid
	 *            查询信息项的OID
	 * @return 返回码
	 */
	public BaseResponse getCertInfoByOid(CertType property, String oid) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.getCertInfoByOid(property, oid);
		return this.updateResponse(ret, response).setCertInfo(ret.getCertInfo());
	}

	/**
	 * 获取证书CID
	 * 
	 * @return 返回码
	 */
	public BaseResponse getCid() {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.getCid();
		return this.updateResponse(ret, response).setCertCid(ret.getCertCid());
	}

	/**
	 * 获取扩展认证信息
	 * 
	 * @return 返回码
	 */
	public BaseResponse getExtraAuthData() {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.getExtraAuthData();
		return this.updateResponse(ret, response).setData(ret.getData());
	}

	/**
	 * 获取证书用户信息
	 * 
	 * @param request
	 *            信息项
	 * @return 返回对象
	 */
	public CertMgrResponse getInfo(UserInfo request) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.getInfo(request);
		return this.updateResponse(ret, response);
	}

	/**
	 * 获取处理结果
	 * 
	 * @return 处理结果
	 */
	public CertMgrResponse getResponse() {
		return response;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return 返回码
	 */
	public BaseResponse getSdkVersion() {
		CertMgrResponse resp = new CertMgrResponse();
		SmfApiResult ret = smfApi.getSdkVersion();
		return this.updateResponse(ret, resp).setSdkVersion(ret.getSdkVersion());
	}

	/**
	 * importEncPfx(导入加密P12证书)
	 * 
	 * @param pfxBuffer
	 * @param password
	 * @return 返回码
	 */
	public BaseResponse importEncPfx(byte[] pfxBuffer, byte[] password) {
		CertMgrResponse response = new CertMgrResponse();
		// false selects the encryption slot of importPfx; importSignPfx passes true for the
		// signing slot.
		this.updateResponse(smfApi.importPfx(false, pfxBuffer, password), response);

		if (response.isSuccessful()) {
			this.certState(response);
		}
		syncResponse(response);
		return response;
	}

	/**
	 * 导入签名和加密pfx，用于双证导入
	 * 
	 * @param signPfx
	 * @param encPfx
	 * @param password
	 * @return 返回码
	 */
	public BaseResponse importSignAndEncPfx(byte[] signPfx, byte[] encPfx, byte[] password) {
		CertMgrResponse response = new CertMgrResponse();
		// The signing PFX is imported first; the encryption import only runs if this one succeeds.
		this.updateResponse(smfApi.importPfx(true, signPfx, password), response);

		// An empty encPfx array skips the second import. For example, a zero-length encPfx with a
		// valid signPfx imports only the signing certificate. The encryption import reuses the
		// same password.
		if (response.isSuccessful() && encPfx.length > 0) {
			this.updateResponse(smfApi.importPfx(false, encPfx, password), response);
		}

		// Status is refreshed only after every attempted import has succeeded, but the shared
		// field is synced either way.
		if (response.isSuccessful()) {
			certState(response);
		}
		syncResponse(response);
		return response;
	}

	/**
	 * importSignPfx(导入签名P12证书)
	 * 
	 * @param pfxBuffer
	 * @param password
	 * @return 返回码
	 */
	public BaseResponse importSignPfx(byte[] pfxBuffer, byte[] password) {
		CertMgrResponse response = new CertMgrResponse();
		this.updateResponse(smfApi.importPfx(true, pfxBuffer, password), response);

		if (response.isSuccessful()) {
			this.certState(response);
		}

		syncResponse(response);
		return response;
	}

	/**
	 * 初始化SMF
	 * 
	 * @param smfConfig
	 * @return 返回码
	 */
	public BaseResponse initSmf(UserConfig smfConfig) {
		CertMgrResponse response = new CertMgrResponse();
		// Stored before anything else, so later calls such as RegisteUser can read the server
		// address even if client initialisation fails.
		userConfig = smfConfig;
		smfApi.initConfig(smfConfig);

		// initClient is the subclass hook; a failure returns at once, without querying certificate
		// status or syncing the shared response.
		initClient(smfConfig, response);
		if (!response.isSuccessful()) {
			return response;
		}
		this.certState(response);
		syncResponse(response);
		return response;
	}

	/**
	 * 签名消息解析
	 * 
	 * @param message
	 *            已签名数据
	 * @param isTotal
	 *            解析标志
	 * @param dataItem
	 *            数据项标识
	 * @return 返回码
	 */
	public BaseResponse parseSignedMessage(String message, int isTotal, SignDataItem dataItem) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.parseSignedMessage(message, isTotal, dataItem);
		return this.updateResponse(ret, response).setData(ret.getData());
	}

	/**
	 * releaseResource(释放资源)
	 */
	public BaseResponse releaseResource() {
		CertMgrResponse response = new CertMgrResponse();

		// The unInitialize result is synced into the shared field, so getResponse reflects the
		// release afterwards.
		this.updateResponse(smfApi.unInitialize(), response);

		this.syncResponse(response);
		return response;
	}

	/**
	 * 重置证书
	 * 
	 * @return 返回码
	 */
	public BaseResponse resetAll() {
		CertMgrResponse response = new CertMgrResponse();
		this.updateResponse(smfApi.resetAll(), response);
		if (response.isSuccessful()) {
			this.certState(response);
		}
		syncResponse(response);
		return response;
	}

	/**
	 * 设置参数信息接口
	 * 
	 * @param option
	 *            参数项
	 * @param value
	 *            参数值
	 * @return 返回码
	 */
	public CertMgrResponse setOption(UserOption option, Object value) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.setOption(option, value);
		return this.updateResponse(ret, response);
	}

	public BaseResponse setProxyParam(ProxyProtocolType proxyType, String parm) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.setProxyParam(proxyType, parm);
		return this.updateResponse(ret, response);
	}

	/**
	 * signData(对数据签名)
	 * 
	 * @param data
	 *            数据原文
	 * @return 返回码
	 */
	public BaseResponse signData(String data) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.signData(data);
		return this.updateResponse(ret, response).setSignedMsg(ret.getSignedMsg());
	}

	/**
	 * signMessage(对消息签名)
	 * 
	 * @param data
	 *            数据原文
	 * @return 返回码
	 */
	public BaseResponse signMessage(String data) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.signMessage(data);
		return this.updateResponse(ret, response).setSignedMsg(ret.getSignedMsg());
	}

	/**
	 * SSL测速接口
	 * 
	 * @param host
	 *            主机名
	 * @param port
	 *            端口号
	 * @param connectTimeout
	 *            连接超时
	 * @param readTimeout
	 *            读超时
	 * @param flag
	 *            测速模式
	 * @return 返回码
	 */
	public BaseResponse sslSpeedTest(String host, int port, int connectTimeout, int readTimeout, SpeedTestFlag flag) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.sslSpeedTest(host, port, connectTimeout, readTimeout, flag);
		// The elapsed times come from getSpendTimes and the throughput from getSpeed, in one
		// chained call.
		return this.updateResponse(ret, response).setSpeedTimes(ret.getSpendTimes())
				.setSpeed(ret.getSpeed());
	}

	/**
	 * 结果赋值
	 * 
	 * @param src
	 */
	public synchronized void syncResponse(CertMgrResponse src) {
		// Only code, certificate status and context are copied; the message of the shared response
		// is left as it was.
		this.response.setCode(src.getCode());
		this.response.setCertStatus(src.getCertStatus());
		this.response.setCtx(src.getCtx());
	}

	/**
	 * 验证签名
	 * 
	 * @param digest
	 *            摘要算法
	 * @param data
	 *            数据
	 * @param b64Sign
	 *            签名值
	 * @param existCert
	 *            签名证书
	 * @return 返回码
	 */
	public BaseResponse verifyData(DigestType digest, String data, String b64Sign, String existCert) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.verifyData(digest, data, b64Sign, existCert);
		return this.updateResponse(ret, response);
	}

	/**
	 * 验证签名信息
	 * 
	 * @param message
	 *            签名信息
	 * @return 返回码
	 */
	public BaseResponse verifyMessage(String message) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.verifyMessage(message);
		return this.updateResponse(ret, response);
	}

	/**
	 * 在线验证签名接口
	 * 
	 * @param message
	 *            签名信息
	 * @param service
	 *            签证服务地址
	 * @param pid
	 *            签证单位ID
	 * @return 返回码
	 */
	public BaseResponse verifyMessageOnline(String message, String service, String pid) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.verifyMessageOnline(message, service, pid);
		return this.updateResponse(ret, response);
	}

	/**
	 * verifyPIN
	 * 
	 * @param pin
	 * @return 返回码
	 * @see CertMgrResponse
	 */
	public CertMgrResponse verifyPin(String pin) {
		CertMgrResponse response = new CertMgrResponse();
		// Delegates to the two-argument overload and then syncs, because that overload leaves the
		// shared field untouched.
		this.verifyPin(pin, response);
		syncResponse(response);
		return response;
	}

	// 签名消息扩展接口
	public BaseResponse signMessage(String data, DigestType type, SignFlag flag) {
		CertMgrResponse response = new CertMgrResponse();
		// Uses signMessageEx with an explicit digest type and flag, unlike the one-argument
		// signMessage.
		SmfApiResult ret = smfApi.signMessageEx(data, type, flag);
		return this.updateResponse(ret, response).setSignedMsg(ret.getSignedMsg());
	}

	/**
	 * 验证签名
	 * 
	 * @param message
	 *            已签名数据
	 * @param isTotal
	 *            验证标志
	 * @return 返回码
	 */
	public BaseResponse verifyMessage(String message, boolean isTotal) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.verifyMessageEx(message, isTotal);
		// The original text is decoded with the platform default charset before it is stored as
		// origin data.
		this.updateResponse(ret, response).setOriginData(new String(ret.getOriginal()));
		return response;
	}

	/**
	 * verifyPIN
	 * 
	 * @param pin
	 * @param response
	 * @see BaseResponse
	 */
	public void verifyPin(String pin, CertMgrResponse response) {
		SmfApiResult ret = smfApi.verifyPin(pin);
		// The retry count is copied on success and on failure alike.
		this.updateResponse(ret, response).setRetryCount(ret.getRetryCount());
		if (response.isSuccessful()) {
			// On success the certificate status is re-read, since a correct PIN can change the
			// status the SDK reports.
			this.certState(response);
		} else {
			// A remaining count of zero or less forces CERT_ST_LOCKED on both the response and the
			// inherited status holder.
			if (ret.getRetryCount() <= 0) {
				response.setCertStatus(CertStatus.CERT_ST_LOCKED);
				this.setCertStatus(CertStatus.CERT_ST_LOCKED);
			}
		}
	}

	/**
	 * 查询本地存储的所有证书信息
	 * 
	 * @param certConf
	 *            证书管理配置对象
	 * @param response
	 *            结果对象
	 * @return 返回码
	 */
	public BaseResponse certQueryAllLocal(CertMgrConfig certConf, CertMgrResponse response) {
		String dir = certConf.getCertDir();
		String dfk = certConf.getDevDfk();
		SmfApiResult ret = smfApi.certQueryAllLocal(dir, dfk);
		return this.updateResponse(ret, response).setCertList(ret.getCertList());
	}

	/**
	 * 验证签名(需要提供原文)
	 * 
	 * @param signMsg
	 * @param data
	 *            原文
	 * @param existCert
	 * @return 返回码
	 */
	public BaseResponse verifyMessage(String signMsg, String data, String existCert) {
		CertMgrResponse response = new CertMgrResponse();
		SmfApiResult ret = smfApi.verifyMessageEx(signMsg, data, existCert);
		return this.updateResponse(ret, response);
	}

	/**
	 * Subclass hook for extending a certificate; certMgr calls it only after the PIN has been
	 * verified.
	 */
	public abstract BaseResponse certDelay(CertMgrConfig certConf, CertMgrResponse response);

	/**
	 * Subclass hooks called by certMgr with the shared ret object; on success they are followed by
	 * a status refresh and a sync.
	 */
	public abstract BaseResponse certEnroll(CertMgrConfig certConf, CertMgrResponse response);

	public abstract BaseResponse certQueryAllEndpoint(CertMgrConfig certConf, CertMgrResponse response);

	public abstract BaseResponse certRevoke(CertMgrConfig certConf, CertMgrResponse response);

	public abstract BaseResponse certRevokeByCid(CertMgrConfig certConf, CertMgrResponse response);

	public abstract BaseResponse certRevokeByCids(CertMgrConfig certConf, CertMgrResponse response);

	public abstract BaseResponse certUnlock(CertMgrConfig certConf, CertMgrResponse response);

	public abstract BaseResponse certUpdateAlias(CertMgrConfig certConf, CertMgrResponse response);

	/**
	 * Default fast authentication does nothing and returns the response unchanged, so
	 * CERTMGR_CERT_FASTAUTH succeeds as long as ret was still successful; subclasses may override
	 * it.
	 */
	public BaseResponse fastAuth(CertMgrConfig certConf, CertMgrResponse resp) {
		return resp;
	}

	/**
	 * Called by initSmf after the SDK configuration is loaded; its success decides whether the
	 * status query runs.
	 */
	public abstract BaseResponse initClient(UserConfig smfConfig, CertMgrResponse resp);

	/**
	 * Runs first in every certMgr call, before the option is examined.
	 */
	public abstract BaseResponse prepareJob(CertMgrConfig certConf);
}
