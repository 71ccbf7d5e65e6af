/*
 * Builds a GMVPNv1.1 SSLContext from the KLGMJSSE provider and wraps its socket factory in layers
 * chosen by a GMSSLContextConfig. The constructor does all the work. First processParams picks the
 * trace id, formats and optionally validates the chain, and builds trust managers. When a
 * certificate-manager client is present it also builds key managers. Then init creates the context
 * and stacks the socket-factory wrappers. Timings are logged through SpendTimeLog under the trace
 * id, and the getters only return what was built.
 */
package kl.ssl.smf;

import com.zentafen.smf.api.certmgr.CertMgrClient;
import com.zentafen.smf.client.CertMgrClientFactory;
import com.zentafen.smf.constant.CertStatus;
import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.constant.UserInfo;
import com.zentafen.smf.exception.SmfException;
import com.zentafen.smf.helper.StringUtils;
import com.zentafen.smf.model.response.cert.CertMgrResponse;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import kl.ssl.exception.GMSSLErrorCode;
import kl.ssl.gm.GMBase;
import kl.ssl.gmvpn.SignatureAndHashAlgorithm;
import kl.ssl.gmvpn.crypto.TlsSigner;
import kl.ssl.gmvpn.crypto.TlsStreamSigner;
import kl.ssl.gmvpn.crypto.impl.jcajce.JcaTlsCertificate;
import kl.ssl.gmvpn.crypto.impl.jcajce.JcaTlsCrypto;
import kl.ssl.jsse.provider.ProvX509TrustManager;
import kl.ssl.jsse.util.ExtParamsSocketFactory;
import kl.ssl.jsse.util.SNISocketFactory;
import kl.ssl.jsse.util.SessionTicketSocketFactory;
import kl.ssl.jsse.util.TlsSignerSocketFactory;
import kl.ssl.log.SpendTimeLog;
import kl.ssl.util.CertChainUtil;
import kl.ssl.util.CertUtil;

import org.bouncycastle.util.encoders.Base64;

public class GMSSLContextBuilder extends GMBase {

    /**
     * Fallback trust anchor, used as the only certList entry when no certChain is supplied.
     */
    public final static String CA_CERT = "MIIB6zCCAZGgAwIBAgIJAKgrGNzYxOMDMAoGCCqBHM9VAYN1MFIxCzAJBgNVBAYTAkFVMRMwEQYDVQQIDApTb21lLVN0YXRlMSEwHwYDVQQKDBhJbnRlcm5ldCBXaWRnaXRzIFB0eSBMdGQxCzAJBgNVBAMMAkNBMB4XDTE2MTExMDA4MzY0MFoXDTI2MTExMDA4MzY0MFowUjELMAkGA1UEBhMCQVUxEzARBgNVBAgMClNvbWUtU3RhdGUxITAfBgNVBAoMGEludGVybmV0IFdpZGdpdHMgUHR5IEx0ZDELMAkGA1UEAwwCQ0EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAARX1VACQONhW7g0qxDIRvo04TqEO2sfs2wOaSMNRzzWe9rUwQIAg9APtrY/ptfgVVSNukdBfNkR3GJNf+UOJA9vo1AwTjAdBgNVHQ4EFgQUJxjEUs00BMH5dvcG6MgThqZwYdIwHwYDVR0jBBgwFoAUJxjEUs00BMH5dvcG6MgThqZwYdIwDAYDVR0TBAUwAwEB/zAKBggqgRzPVQGDdQNIADBFAiBKdKEHCr1jqdnArxfPVQb+SJYazCcoB8l9r64EEr60lwIhAPE1gU+f6bVEpTIEsNsUVKc6XuyKhu599/wqLkHLVhF7";
    /**
     * Base64 PKCS#8 key, decoded in constructKeyManagerFactory and stored with the exported
     * signing certificate in the key store.
     */
    public final static String PRIVATE_KEY = "MIGTAgEAMBRGFmuPKL36PzRQFEsIIA3NHPXoZXrnhmFOPGZlLfQhlBoRb2iyRchUWN/EonuswFPVdG4SUfUR5shUvB6lRdBUAvFok8DVkr7fJUFGUNDehKAgMF0uVhzaMdX4KcoFvvFZIO5RBreMfbzpwYg7SxFKOkpJ5SZhNSLBdyu75kUfXRwf1HHx706JstSf55Xp";
    /**
     * Protects the key entry and unlocks it again in KeyManagerFactory.init, so both calls must
     * use the same password.
     */
    public final static char[] KEY_PASSWORD = "KeyStorePassword".toCharArray();

    public SSLContext sslContext;
    public KeyManager[] keyManagers;
    public TrustManager[] trustManagers;
    public SSLSocketFactory sslSocketFactory;
    /**
     * Trace id used as the log tag; processParams sets it before any timing runs.
     */
    public String tranceId;
    /**
     * Formatted certificates that feed the trust manager, filled by processParams.
     */
    public final List<String> certList = new ArrayList<>();
    public final CertMgrClient certMgrClient;
    public final String[] certChain;
    /**
     * A random UUID with dashes removed and lower-cased, which gives 32 hex characters. It is the
     * last fallback trace id and is passed to the session-ticket and extension-parameter
     * factories.
     */
    public final String clientId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    public GMSSLContextConfig gmsslContextConfig;
    public SpendTimeLog spendTimeLog;

    public GMSSLContextBuilder(String[] certChain, GMSSLContextConfig gmsslContextConfig, String clientIdentify) {
        this(CertMgrClientFactory.getInstance(clientIdentify), certChain, gmsslContextConfig);
    }

    public GMSSLContextBuilder(CertMgrClient certMgrClient, String[] certChain, GMSSLContextConfig gmsslContextConfig) {
        // Total time is measured here and logged after init finishes. SpendTimeLog.d drops it
        // unless time logging is enabled.
        long start = System.currentTimeMillis();
        this.certMgrClient = certMgrClient;
        this.certChain = certChain;
        this.gmsslContextConfig = gmsslContextConfig;
        init();
        SpendTimeLog.d(tranceId, "total spend: " + (System.currentTimeMillis() - start));
    }

    /**
     * Parses the exported certificate and pairs it with the built-in private key in an empty
     * in-memory BKS store under alias client. Key managers are then derived from a KLGMJSSE PKIX
     * factory.
     */
    private void constructKeyManagerFactory(String cert) throws Exception {
        SpendTimeLog spendTimeLog = new SpendTimeLog(tranceId);
        spendTimeLog.start();
        cert = CertUtil.formatCert(cert);
        JcaTlsCertificate jcaTlsCertificate = CertUtil.loadJcaTlsCertificate(CRYPTO, cert);
        spendTimeLog.end("gen key manager-parseCert");
        spendTimeLog.start();
        PrivateKey privateKey = CertUtil.loadJcaPkcs8PrivateKey((JcaTlsCrypto) CRYPTO, Base64.decode(PRIVATE_KEY));
        spendTimeLog.end("gen key manager-parseKey");
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // load(null, null) initialises an empty store; setKeyEntry throws on a KeyStore that was
        // never loaded.
        keyStore.load(null, null);
        spendTimeLog.start();
        keyStore.setKeyEntry("client", privateKey, KEY_PASSWORD, new X509Certificate[]{jcaTlsCertificate.getX509Certificate()});
        spendTimeLog.end("gen key manager-setPrivateKey");
        spendTimeLog.start();
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("PKIX", "KLGMJSSE");
        keyManagerFactory.init(keyStore, KEY_PASSWORD);
        spendTimeLog.end("gen key manager-initKeyMgr");
        keyManagers = keyManagerFactory.getKeyManagers();
    }

    /**
     * Without a certificate-manager client this returns early, leaving keyManagers null for
     * SSLContext.init.
     */
    private void constructorKeyManager() {
        if (certMgrClient == null) {
            return;
        }
        SpendTimeLog spendTimeLog = new SpendTimeLog(tranceId);
        spendTimeLog.start();
        CertMgrResponse certMgrResponse = certMgrClient.certLocalState();
        // A non-zero code from the certificate manager becomes an SmfException carrying that code
        // and message.
        if (certMgrResponse.getCode() != 0) {
            throw new SmfException(certMgrResponse.getCode(), certMgrResponse.getMsg());
        }
        // 根据返回对应的证书状态判断是否需要处理
        // 如果当前无证书，抛出异常
        CertStatus certStatus = certMgrResponse.getCertStatus();
        // Only these two statuses are rejected; every other status goes on to export the signing
        // certificate.
        if (CertStatus.CERT_ST_NOT_EXIST.equals(certStatus)
                || CertStatus.NOT_FOUND.equals(certStatus)) {
            throw ErrorCode.ERROR_CERT_UNFIND.toException("current status:" + certStatus.getStatus());
        }
        certMgrResponse = certMgrClient.exportSignCert();
        if (certMgrResponse.getCode() != 0) {
            throw new SmfException(certMgrResponse.getCode(), certMgrResponse.getMsg());
        }
        String cert = certMgrResponse.getSignCert();
        spendTimeLog.end("gen key manager-exportCert");
        try {
            // Any parse or key-store failure is rethrown as CLIENT_CREATE_KEYSTORE with the cause
            // attached.
            constructKeyManagerFactory(cert);
        } catch (Exception e) {
            throw GMSSLErrorCode.CLIENT_CREATE_KEYSTORE.toException(e);
        }
    }

    private void constructorTrustManager() {
        try {
            // Builds trust managers from certList, which processParams has already filled.
            // Failures become CLIENT_CREATE_CERT_CHAIN.
            trustManagers = CertChainUtil.constructTrustManagerFactory(certList).getTrustManagers();
        } catch (Exception e) {
            throw GMSSLErrorCode.CLIENT_CREATE_CERT_CHAIN.toException(e);
        }
    }

    /**
     * processParams must run first because it creates spendTimeLog and the managers that
     * SSLContext.init consumes.
     */
    private void init() {
        processParams();
        try {
            spendTimeLog.start();
            this.sslContext = SSLContext.getInstance("GMVPNv1.1", "KLGMJSSE");
            this.sslContext.init(keyManagers, trustManagers, new SecureRandom());
            spendTimeLog.end("init sslContext");
            // Each later step wraps the current factory, so the last wrapper is outermost. For
            // example, with an SNI URL and no session ticket the result is
            // ExtParams(TlsSigner(SNI(base))).
            sslSocketFactory = sslContext.getSocketFactory();
            String sniUrl = gmsslContextConfig.getSniUrl();
            if (!StringUtils.isEmpty(sniUrl)) {
                // Only a non-empty SNI URL adds this layer. A malformed URL throws and ends up as
                // CREATE_SSL_CONTEXT.
                sslSocketFactory = new SNISocketFactory(sslSocketFactory, new URL(sniUrl));
            }
            if (gmsslContextConfig.isSessionTicket()) {
                sslSocketFactory = new SessionTicketSocketFactory(sslSocketFactory, clientId);
            }
            sslSocketFactory = new TlsSignerSocketFactory(sslSocketFactory, new TlsSigner() {

                @Override
                public TlsStreamSigner getStreamSigner(SignatureAndHashAlgorithm signatureAndHashAlgorithm) throws IOException {
                    return null;
                }

                @Override
                public byte[] generateRawSignature(SignatureAndHashAlgorithm signatureAndHashAlgorithm, byte[] md5AndSha1) throws IOException {
                    // Signing is delegated to the certificate manager. The input bytes go to
                    // signData Base64-encoded, and the Base64 reply is decoded back to raw
                    // signature bytes.
                    CertMgrResponse certMgrResponse = certMgrClient.signData(new String(Base64.encode(md5AndSha1)));
                    if (certMgrResponse.getCode() != 0) {
                        throw new SmfException(certMgrResponse.getCode(), certMgrResponse.getMsg());
                    }
                    return Base64.decode(certMgrResponse.getSignedMsg());
                }
            });
            byte[] spaSecretMd5 = null;
            if (!StringUtils.isEmpty(gmsslContextConfig.getSpaSecret())) {
                MessageDigest md5Digest = null;
                try {
                    md5Digest = MessageDigest.getInstance("md5");
                } catch (NoSuchAlgorithmException e) {
                    throw GMSSLErrorCode.GET_MD5_DIGEST.toException(e);
                }
                // The secret is turned into bytes with the platform default charset and hashed to
                // a 16-byte MD5 value. A null or empty secret leaves spaSecretMd5 null.
                spaSecretMd5 = md5Digest.digest(gmsslContextConfig.getSpaSecret().getBytes());
            }
            // Outermost layer; it receives the SPA flag, hashed secret, trace id, client id and
            // tcpNoDelay flag.
            sslSocketFactory = new ExtParamsSocketFactory(sslSocketFactory, gmsslContextConfig.isSpa(), spaSecretMd5, tranceId, clientId, gmsslContextConfig.isTcpNoDelay());
        } catch (Exception e) {
            // Any exception in this block is wrapped as CREATE_SSL_CONTEXT, including the MD5
            // error that was already wrapped once.
            throw GMSSLErrorCode.CREATE_SSL_CONTEXT.toException(e);
        }
    }

    /**
     * The trace id falls back in order: config traceId, then the certificate manager's
     * SMF_TRACE_ID, then clientId.
     */
    private void processParams() {
        this.tranceId = gmsslContextConfig.getTraceId();
        if (tranceId == null && certMgrClient != null) {
            tranceId = certMgrClient.getInfo(UserInfo.SMF_TRACE_ID).to_string();
        }
        if (tranceId == null) {
            tranceId = clientId;
        }
        // Created only here because it needs the resolved trace id.
        this.spendTimeLog = new SpendTimeLog(tranceId);
        this.spendTimeLog.start();
        if (certChain == null || certChain.length == 0) {
            // This is a static flag on ProvX509TrustManager, so turning chain validation off here
            // affects any code that reads it, not just this builder.
            ProvX509TrustManager.validateCertChain = false;
            certList.add(CertUtil.formatCert(CA_CERT));
        } else {
            for (String cert : certChain) {
                certList.add(CertUtil.formatCert(cert));
            }
            // Full-chain checking applies only to a caller-supplied chain. It sets another static
            // flag and validates certList immediately.
            if (gmsslContextConfig.isValidateCertChain()) {
                ProvX509TrustManager.validateFullCertChain = true;
                CertChainUtil.validateChain(certList);
            }
        }
        spendTimeLog.end("cert chain parse");
        spendTimeLog.start();
        constructorTrustManager();
        spendTimeLog.end("gen trust manager");
        spendTimeLog.start();
        constructorKeyManager();
        spendTimeLog.end("gen key manager total");
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    public String getClientId() {
        return clientId;
    }
}
