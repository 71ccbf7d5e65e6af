/*
 * Gathers the per-user settings passed to the API: server addresses, certificate storage and
 * expiry, the client certificate, logging, retry and timeout limits, tenant values and free-form
 * extension fields. Only userId is fixed at construction, and every other field has a default and
 * a setter. setExt is the only setter with logic: it turns the map into a JSON object string kept
 * in extJson alongside the map. A few setters return this so they can be chained after the
 * constructor, while the rest return nothing.
 */
package com.zentafen.smf.model.config.user;

import com.zentafen.smf.constant.LogLevel;
import com.zentafen.smf.model.config.SmfApiConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户配置
 */
public class UserConfig extends SmfApiConfig {
    public final String userId;
    public String param;
    public String certServerUrl;
    public String sksServerUrl;
    public String certDir;
    /**
     * Defaults to 3 days; the setter accepts any int, including zero or a negative value.
     */
    public int certExpiredDays = 3;
    /**
     * An int flag that starts at 0; setTrustPartialChain stores any value it is given without
     * checking it.
     */
    public int trustPartialChain = 0;
    public String termInfo;
    public String clientCertFile;
    public String clientCertPwd;
    /**
     * Logging stays at WARN until setLogLevel is called.
     */
    public LogLevel logLevel = LogLevel.WARN;
    public String logDir;
    /**
     * Defaults are 5 PIN retries, a timeOut of 60 and a simpleAuth of 1, and none of the setters
     * bounds these values.
     */
    public int pinRetryCount = 5;
    public int timeOut = 60;
    public int simpleAuth = 1;
    public String simpleAuthSecret;
    /**
     * Starts as an empty map while extJson starts null, so the two only agree once setExt has run.
     */
    public Map<String, String> ext = new HashMap<>();
    public String extJson;
    public String[] certChain;
    public String devDfk;
    /**
     * Both tenant fields start null and are written only through their setters.
     */
    public String tenant_id = null;
    public String tenant_auth_info = null;


    public UserConfig(String userId) {
        this.userId = userId;
    }

    public String[] getCertChain() {
        return certChain;
    }

    public String getCertDir() {
        return certDir;
    }

    public int getCertExpiredDays() {
        return certExpiredDays;
    }

    public String getCertServerUrl() {
        return certServerUrl;
    }

    public String getClientCertFile() {
        return clientCertFile;
    }

    public String getClientCertPwd() {
        return clientCertPwd;
    }

    public String getDevDfk() {
        return devDfk;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public String getExtJson() {
        return extJson;
    }

    public String getLogDir() {
        return logDir;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getParam() {
        return param;
    }

    public int getPinRetryCount() {
        return pinRetryCount;
    }

    public int getSimpleAuth() {
        return simpleAuth;
    }

    public String getSimpleAuthSecret() {
        return simpleAuthSecret;
    }

    public String getSksServerUrl() {
        return sksServerUrl;
    }

    public String getTenant_auth_info() {
        return tenant_auth_info;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getTermInfo() {
        return termInfo;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public int getTrustPartialChain() {
        return trustPartialChain;
    }

    public String getUserId() {
        return userId;
    }

    public void setCertChain(String[] certChain) {
        this.certChain = certChain;
    }

    /**
     * 自定义证书本地存储地址
     *
     * @param certDir 证书存储路径
     */
    public void setCertDir(String certDir) {
        this.certDir = certDir;
    }

    /**
     * 证书过期天数
     *
     * @param certExpiredDays 默认值：3天
     */
    public void setCertExpiredDays(int certExpiredDays) {
        this.certExpiredDays = certExpiredDays;
    }

    /**
     * 证书服务器地址
     *
     * @param certServerUrl 证书服务器地址
     */
    public void setCertServerUrl(String certServerUrl) {
        this.certServerUrl = certServerUrl;
    }

    /**
     * 客户端证书文件
     *
     * @param clientCertFile cert 全路径
     * @return {@code this}
     */
    public UserConfig setClientCertFile(String clientCertFile) {
        // Returns this, as do setClientCertPwd, setSimpleAuthSecret and setTrustPartialChain, so
        // these calls can be chained; the other setters return void.
        this.clientCertFile = clientCertFile;
        return this;
    }

    /**
     * 客户端证书文件的密码
     *
     * @param clientCertPwd cert 密码
     * @return {@code this}
     */
    public UserConfig setClientCertPwd(String clientCertPwd) {
        this.clientCertPwd = clientCertPwd;
        return this;
    }

    public void setDevDfk(String devDfk) {
        this.devDfk = devDfk;
    }

    /**
     * 扩展字段，同时生成对应的 JSON 字符串
     *
     * @param ext Map<String，String>，扩展字段
     */
    public void setExt(Map<String, String> ext) {
        // The caller's own map is stored, so later edits to it show up in ext but not in extJson,
        // which is built only here.
        this.ext = ext;
        StringBuilder sb = new StringBuilder("{");
        // With a null map, ext and extJson both become null.
        extJson = null;
        if (ext != null) {
            // Entries come out in the map's iteration order, which a HashMap does not fix. For
            // example, a map holding a=1 and b=null yields {"a":"1","b":"null"}, with the pairs in
            // whatever order the map gives them.
            for (Map.Entry<String, String> entry : ext.entrySet()) {
                // Keys and values are quoted and escaped as JSON strings. A null value becomes
                // "null" in quotes.
                sb.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(":");
                sb.append(JSONObject.quote(String.valueOf(entry.getValue())));
                sb.append(",");
            }
            // 去掉最后一个逗号
            if (!ext.isEmpty()) {
                // The guard matters: an empty map appends no comma, so deleting here would remove
                // the opening brace, whereas with the guard an empty map gives {}.
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("}");
            extJson = sb.toString();
        }
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPinRetryCount(int pinRetryCount) {
        this.pinRetryCount = pinRetryCount;
    }

    /**
     * Stores any int as the mode; the field defaults to 1.
     */
    public void setSimpleAuth(int authMode) {
        this.simpleAuth = authMode;
    }

    public UserConfig setSimpleAuthSecret(String simpleAuthSecretKey) {
        this.simpleAuthSecret = simpleAuthSecretKey;
        return this;
    }

    public void setSksServerUrl(String sksServerUrl) {
        this.sksServerUrl = sksServerUrl;
    }

    public void setTenant_auth_info(String tenant_auth_info) {
        this.tenant_auth_info = tenant_auth_info;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setTermInfo(String termInfo) {
        this.termInfo = termInfo;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public UserConfig setTrustPartialChain(int trustPartialChain) {
        this.trustPartialChain = trustPartialChain;
        return this;
    }
}
