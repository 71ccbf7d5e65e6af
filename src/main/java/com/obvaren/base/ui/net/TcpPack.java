/*
 * Frames a string map as a TCP packet. toBytes writes a text header of prefix, version and the
 * UTF-8 byte length of the JSON body, padded with spaces to HEADER_LENGTH, then appends the map
 * serialized by Gson. parse reads such a header back into a new, empty packet that holds only the
 * version and body length. getTotalLength then gives the full packet size the reader must collect.
 */
package com.obvaren.base.ui.net;

import com.platform.app.core.util.LogUtil;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class TcpPack extends HashMap<String, String> {
    public static final long serialVersionUID = 7505087467065900340L;
    public static String HEADER_PREFIX = "[[@#$%]]";
    public static String VERSION = "1.0";
    public static int HEADER_LENGTH = 24;

    /**
     * Byte count of the JSON body after the header; parse fills it from the header, and toBytes
     * does not use it.
     */
    public int bodyLength = 0;//包的长度

    public String version = VERSION;


    /**
     * buf must be at least as long as HEADER_PREFIX, or substring throws. Splitting
     * "[[@#$%]]/1.0/42/        " on "/" gives version "1.0" and body length 42. A non-numeric
     * third field throws NumberFormatException, and the JSON body is not read into the map.
     */
    public static TcpPack parse(String buf) {
        String prefix = buf.substring(0, HEADER_PREFIX.length());
        if (!HEADER_PREFIX.equals(prefix)) {
            return null;
        }

        String[] t = buf.split("/");
        if (t.length < 3) {
            return null;
        }

        TcpPack ret = new TcpPack();
        ret.version = t[1];
        ret.setBodyLength(Integer.parseInt(t[2]));
        return ret;
    }

    public static void printSample(String[] args) {
        TcpPack p = new TcpPack();
        p.setBodyLength(12);
        p.version = "1.0";
        Gson gson = new Gson();
        String jsonStr = gson.toJson(p);
        System.out.println(jsonStr);

    }


    public byte[] toBytes() {
        StringBuffer info = new StringBuffer("");
        info.append(HEADER_PREFIX);
        info.append("/");
        info.append(VERSION);
        info.append("/");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(this);
        // 计算jsonbody的长度
        try {
            // Counts UTF-8 bytes, not characters, so multibyte text gives a larger number than
            // jsonStr.length(), and this matches the encoding used for the returned bytes.
            info.append(jsonStr.getBytes("utf-8").length);
            info.append("/");
        } catch (UnsupportedEncodingException e) {
            LogUtil.info("encode-error", "" + e.getMessage());
        }
        // 按HEADER_LENGTH长度补空格
        while (info.length() < HEADER_LENGTH) {
            info.append(" ");
        }
        info.append(jsonStr);

        try {
            return info.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.info("encode-error", "" + e.getMessage());
        }
        return null;
    }


    public String getAction() {
        return get("action");
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public String getJsonParam() {
        return get("jsonParam");
    }

    public String getMethod() {
        return get("method");
    }

    /**
     * Header plus body, e.g. 24 + 42 = 66 bytes for a 42-byte body.
     */
    public int getTotalLength() {
        return bodyLength + HEADER_LENGTH;
    }

    public void setAction(String action) {
        put("action", action);
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public void setJsonParam(String jsonParam) {
        put("jsonParam", jsonParam);
    }

    public void setMethod(String method) {
        put("method", method);
    }

}
