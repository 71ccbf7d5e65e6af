/*
 * Supplies the token and sign headers: the token is a random UUID without dashes, made once per
 * process, and the sign is the hex MD5 of a given value.
 */
package com.landatra.hnrenshe.util;

import java.security.MessageDigest;
import java.util.UUID;

/** The token and sign headers of the htds service requests. */
public class SignUtil {

    //本次运行的令牌：同一请求的token头与sign头取自同一个值
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static String getToken() {
        return TOKEN;
    }

    //sign = MD5(value)，32位小写十六进制
    public static String encryption(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff; %02x keeps the
                // leading zero, e.g. 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null value also ends here, as an IllegalStateException wrapping the
            // NullPointerException.
            throw new IllegalStateException(e);
        }
    }
}
