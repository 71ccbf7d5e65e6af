/*
 * Runs a GMSSLContextBuilder and keeps the SSL context, layered socket factory, trust managers and
 * random client id that it produced. Every constructor ends in init, which copies the builder's
 * results into public fields. Constructors without a GMSSLContextConfig build one from their
 * boolean flags. Overloads taking a clientIdentify get the certificate-manager client from
 * CertMgrClientFactory. Most of the others pass a null client, which makes the builder skip the
 * client key manager. A null certChain makes the builder trust its built-in CA certificate
 * instead.
 */
package kl.ssl.smf;

import com.zentafen.smf.api.certmgr.CertMgrClient;
import com.zentafen.smf.client.CertMgrClientFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import kl.ssl.gmvpn.SecurityParameters;

public class GMSSLContext {
    public SSLContext sslContext;
    public SSLSocketFactory sslSocketFactory;
    public TrustManager[] trustManagers;
    public String clientId;

    public GMSSLContext(CertMgrClient certMgrClient, String[] certChain,
                        GMSSLContextConfig gmsslContextConfig) {
        init(certMgrClient, certChain, gmsslContextConfig);
    }

    private void init(CertMgrClient certMgrClient, String[] certChain,
                      GMSSLContextConfig gmsslContextConfig) {
        GMSSLContextBuilder gmsslContextBuilder = new GMSSLContextBuilder(certMgrClient, certChain, gmsslContextConfig);
        this.sslContext = gmsslContextBuilder.getSslContext();
        this.sslSocketFactory = gmsslContextBuilder.getSslSocketFactory();
        this.trustManagers = gmsslContextBuilder.getTrustManagers();
        this.clientId = gmsslContextBuilder.getClientId();
    }

    public String getServerId() {
        // Looks up the static SecurityParameters.SERVER_ID_MAP by this context's clientId, so the
        // result depends on what was stored under that random id.
        return SecurityParameters.SERVER_ID_MAP.get(this.clientId);
    }

    /**
     * @return 此ssl context是被配置过的,不应用做网络连接的使用,请参考 getSslSocketFactory
     */
    @Deprecated
    public SSLContext getSslContext() {
        // The socket factory stacks SNI, session-ticket, signer and extension-parameter layers on
        // top of this context, and the raw context lacks all of them.
        return sslContext;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    /**
     * @param clientIdentify 证书标识
     * @param certChain      证书链
     * @param spa            是否启用SPA
     */
    public GMSSLContext(String clientIdentify, String[] certChain,
                        boolean spa) {
        this(CertMgrClientFactory.getInstance(clientIdentify), certChain, spa);
    }

    public GMSSLContext(String[] certChain,
                        boolean spa) {
        // The cast selects this three-argument overload. A bare null would match both the
        // CertMgrClient constructor and the String clientIdentify constructor.
        this((CertMgrClient) null, certChain, spa);
    }

    public GMSSLContext(CertMgrClient certMgrClient,
                        String[] certChain,
                        boolean spa) {
        GMSSLContextConfig gmsslContextConfig = new GMSSLContextConfig();
        gmsslContextConfig.setSpa(spa);
        init(certMgrClient, certChain, gmsslContextConfig);
    }

    public GMSSLContext(boolean spa) {
        this((String[]) null, spa);
    }

    /**
     * @param clientIdentify 证书标识
     * @param certChain      证书链
     * @param spa            是否启用SPA
     * @param sessionTicket  是否启用会话票据复用
     */
    public GMSSLContext(String clientIdentify, String[] certChain,
                        boolean spa, boolean sessionTicket) {
        this(CertMgrClientFactory.getInstance(clientIdentify), certChain, spa, sessionTicket);
    }

    public GMSSLContext(String[] certChain,
                        boolean spa, boolean sessionTicket) {
        this((CertMgrClient) null, certChain, spa, sessionTicket);
    }

    public GMSSLContext(CertMgrClient certMgrClient,
                        String[] certChain,
                        boolean spa, boolean sessionTicket) {
        GMSSLContextConfig gmsslContextConfig = new GMSSLContextConfig();
        gmsslContextConfig.setSpa(spa).setSessionTicket(sessionTicket);
        init(certMgrClient, certChain, gmsslContextConfig);
    }

    public GMSSLContext(boolean spa, boolean sessionTicket) {
        this((String[]) null, spa, sessionTicket);
    }

    /**
     * Always enables SPA with the given secret, which the builder hashes with MD5, and uses no
     * certificate-manager client.
     */
    public GMSSLContext(String[] certChain, String spaSecret, boolean sessionTicket) {
        GMSSLContextConfig gmsslContextConfig = new GMSSLContextConfig();
        gmsslContextConfig.setSpa(true).setSpaSecret(spaSecret).setSessionTicket(sessionTicket);
        init(null, certChain, gmsslContextConfig);
    }
}
