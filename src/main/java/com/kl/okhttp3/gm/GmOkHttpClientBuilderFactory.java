/*
 * Offers getInstance overloads that turn simple flags, a key alias or a legacy option map into a
 * GMSSLContextConfig and a CertMgrClient. All of them end in the overload that takes both and
 * delegates to GmOkHttpClientBuilder. The alias overloads look up the client through
 * CertMgrClientFactory, and the shorter overloads pass null for the client and, when none are
 * given, for the trust certificates. Each call builds a fresh config, so builders share no state.
 */
package com.kl.okhttp3.gm;

import com.zentafen.smf.api.certmgr.CertMgrClient;
import com.zentafen.smf.client.CertMgrClientFactory;
import com.zentafen.smf.helper.StringUtils;

import java.util.Map;

import kl.ssl.smf.GMSSLContextConfig;

import okhttp3.OkHttpClient;

/**
 * okhttp3 gm builder
 */
public class GmOkHttpClientBuilderFactory {

    public static OkHttpClient.Builder getInstance(CertMgrClient certMgrClient, String[] trustCerts,
                                                   boolean isSpa) {
        GMSSLContextConfig gmSSLContextConfig = new GMSSLContextConfig();
        gmSSLContextConfig.setSpa(isSpa);
        return getInstance(certMgrClient, trustCerts, gmSSLContextConfig);
    }

    public static OkHttpClient.Builder getInstance(String keyAlias,String[] trustCerts,
                                                   boolean isSpa) {
        CertMgrClient certMgrClient = CertMgrClientFactory.getInstance(keyAlias);
        return getInstance(certMgrClient, trustCerts, isSpa);
    }

    public static OkHttpClient.Builder getInstance(String[] trustCerts, boolean isSpa) {
        // The cast picks the CertMgrClient overload; a bare null would match both it and the
        // key-alias overload and would not compile.
        return getInstance((CertMgrClient) null, trustCerts, isSpa);
    }

    public static OkHttpClient.Builder getInstance( boolean isSpa) {
        return getInstance((CertMgrClient) null, (String[]) null, isSpa);
    }

    public static OkHttpClient.Builder getInstance(CertMgrClient certMgrClient, String[] trustCerts,
                                                   boolean isSpa,boolean isSessionTicket) {
        GMSSLContextConfig gmSSLContextConfig = new GMSSLContextConfig();
        // Chaining works because setSpa returns the config. Only the overloads with
        // isSessionTicket set it; the isSpa-only overloads leave it at the config's default.
        gmSSLContextConfig.setSpa(isSpa).setSessionTicket(isSessionTicket);
        return getInstance(certMgrClient, trustCerts, gmSSLContextConfig);
    }

    public static OkHttpClient.Builder getInstance(String keyAlias,String[] trustCerts,
                                                   boolean isSpa,boolean isSessionTicket) {
        CertMgrClient certMgrClient = CertMgrClientFactory.getInstance(keyAlias);
        return getInstance(certMgrClient, trustCerts, isSpa,isSessionTicket);
    }

    public static OkHttpClient.Builder getInstance(String[] trustCerts, boolean isSpa, boolean isSessionTicket) {
        return getInstance((CertMgrClient) null, trustCerts, isSpa, isSessionTicket);
    }

    public static OkHttpClient.Builder getInstance( boolean isSpa, boolean isSessionTicket) {
        return getInstance((String[]) null, isSpa, isSessionTicket);
    }

    public static OkHttpClient.Builder getInstance(CertMgrClient certMgrClient, String[] trustCerts, GMSSLContextConfig gmSSLContextConfig) {
        return GmOkHttpClientBuilder.getOkHttpClientBuilder(certMgrClient, trustCerts, gmSSLContextConfig);
    }

    @Deprecated
    public static OkHttpClient.Builder getInstance(CertMgrClient certMgrClient, String[] trustCerts, Map<String,Object> configMap) {
        GMSSLContextConfig gmSSLContextConfig = new GMSSLContextConfig();
        // Each flag is cast to boolean, so a value that is not a Boolean throws
        // ClassCastException; an absent key counts as false.
        boolean spa = (boolean) configMap.getOrDefault("spa", false);
        boolean sessionTicket = (boolean) configMap.getOrDefault("sessionTicket", false);
        boolean validateChain = (boolean) configMap.getOrDefault("validateChain", false);
        String sniUrl = String.valueOf(configMap.getOrDefault("sniUrl", ""));
        String spaSecret = String.valueOf(configMap.getOrDefault("spaSecret", ""));

        // Flags only ever switch settings on; false or absent options leave the config's defaults
        // untouched.
        if (spa){
            gmSSLContextConfig.setSpa(true);
        }
        if (sessionTicket){
            gmSSLContextConfig.setSessionTicket(true);
        }
        if (validateChain){
            gmSSLContextConfig.setValidateCertChain(true);
        }
        if (!StringUtils.isEmpty(sniUrl)){
            gmSSLContextConfig.setSniUrl(sniUrl);
        }
        // A non-empty spaSecret turns on spa even when the spa key is false or absent. For
        // example, {"spaSecret":"s"} yields spa on with secret "s".
        if (!StringUtils.isEmpty(spaSecret)){
            gmSSLContextConfig.setSpa(true);
            gmSSLContextConfig.setSpaSecret(spaSecret);
        }

        return getInstance(certMgrClient, trustCerts, gmSSLContextConfig);
    }
}
