/*
 * String helper; trim removes every character up to U+0020, so tabs and newlines count as blank
 * too.
 */
package com.landatra.hnrenshe.util;

public class StringUtil {

    //null、空串或只含空白字符
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
