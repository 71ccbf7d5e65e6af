// Stand-in for com.sangfor.ssl.SFException of the Sangfor SSL-VPN client SDK (vendor AAR, not on Maven Central).
package com.sangfor.ssl;

/**
 * Thrown when the VPN client cannot be set up.
 */
public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
