/*
 * Builds an OkHttp client builder that negotiates only the GM VPN TLS version with two SM2/SM4/SM3
 * cipher suites. The first overload creates a GMSSLContext from a certificate manager client,
 * trust certificates and config, then passes its socket factory and trust managers to the second,
 * which installs the connection spec.
 */
package com.kl.okhttp3.gm;

import com.zentafen.smf.api.certmgr.CertMgrClient;

import java.util.Collections;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kl.ssl.smf.GMSSLContext;
import kl.ssl.smf.GMSSLContextConfig;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class GmOkHttpClientBuilder {

    public static OkHttpClient.Builder getOkHttpClientBuilder(CertMgrClient certMgrClient, String[] trustCerts, GMSSLContextConfig gmSSLContextConfig) {
        GMSSLContext sslContext = new GMSSLContext(certMgrClient, trustCerts, gmSSLContextConfig);
        TrustManager[] trustManagers = sslContext.getTrustManagers();
        return getOkHttpClientBuilder(sslContext.getSslSocketFactory(), trustManagers);
    }

    public static OkHttpClient.Builder getOkHttpClientBuilder(SSLSocketFactory sslSocketFactory, TrustManager[] trustManagers) {
        // Starts from MODERN_TLS but replaces its versions and suites, so only GMVPNv1_1 with the
        // CBC or GCM SM suite can be negotiated.
        ConnectionSpec tlsConnectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.GMVPNv1_1)
                .cipherSuites(
                        CipherSuite.GMVPN_SM2_WITH_SM4_CBC_SM3,
                        CipherSuite.GMVPN_SM2_WITH_SM4_GCM_SM3)
                .build();

        // The list holds only this spec and no cleartext one, so OkHttp will not make plain http
        // connections. The first trust manager must be an X509TrustManager; an empty array or
        // another type throws here.
        return new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(tlsConnectionSpec))
                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
    }

    // Accepts every host name.
    public static boolean trustAllHostnames(String hostname, SSLSession sslSession) {
        return true;
    }
}
