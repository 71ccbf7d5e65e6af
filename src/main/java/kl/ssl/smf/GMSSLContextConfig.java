/*
 * Mutable options read by GMSSLContextBuilder. Setters return this so calls chain, as in
 * setSpa(true).setSessionTicket(false). By default tcpNoDelay is true, the other flags are false
 * and the strings are null.
 */
package kl.ssl.smf;

public class GMSSLContextConfig {
    public boolean tcpNoDelay = true;
    /**
     * A null or empty value skips the SNI socket-factory layer.
     */
    public String sniUrl;
    /**
     * Hashed with MD5 before use; null or empty means no secret.
     */
    public String spaSecret;
    public boolean sessionTicket;
    public boolean spa;
    /**
     * Ignored when no certificate chain is given to the builder.
     */
    public boolean validateCertChain;
    /**
     * Takes priority over the certificate manager's trace id and the random client id.
     */
    public String traceId;

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public GMSSLContextConfig setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
        return this;
    }

    public String getSniUrl() {
        return sniUrl;
    }

    public GMSSLContextConfig setSniUrl(String sniUrl) {
        this.sniUrl = sniUrl;
        return this;
    }

    public String getSpaSecret() {
        return spaSecret;
    }

    public GMSSLContextConfig setSpaSecret(String spaSecret) {
        this.spaSecret = spaSecret;
        return this;
    }

    public boolean isSessionTicket() {
        return sessionTicket;
    }

    public GMSSLContextConfig setSessionTicket(boolean sessionTicket) {
        this.sessionTicket = sessionTicket;
        return this;
    }

    public boolean isSpa() {
        return spa;
    }

    public GMSSLContextConfig setSpa(boolean spa) {
        this.spa = spa;
        return this;
    }

    public String getTraceId() {
        return traceId;
    }

    public GMSSLContextConfig setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public boolean isValidateCertChain() {
        return validateCertChain;
    }

    public GMSSLContextConfig setValidateCertChain(boolean serverContextValidateCertChain) {
        this.validateCertChain = serverContextValidateCertChain;
        return this;
    }
}
