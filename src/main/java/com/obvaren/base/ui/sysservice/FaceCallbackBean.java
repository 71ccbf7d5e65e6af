/*
 * Serializable data holder with five string fields and an int code. The fields are public and also
 * have plain getters and setters that do no checks. Until they are set, the strings are null and
 * the code is 0.
 */
package com.obvaren.base.ui.sysservice;

import java.io.Serializable;

/**
 * Because it implements Serializable, an instance can be stored as a Serializable extra in an
 * Intent or Bundle.
 */
public class FaceCallbackBean implements Serializable {
    public String bestface;
    public String clipedBestface;
    public String nextface;
    public String bestInfo;
    public String nextInfo;
    public int code;


    public String getBestInfo() {
        return bestInfo;
    }

    public String getBestface() {
        return bestface;
    }

    public String getClipedBestface() {
        return clipedBestface;
    }

    public int getCode() {
        return code;
    }

    public String getNextInfo() {
        return nextInfo;
    }

    public String getNextface() {
        return nextface;
    }

    public void setBestInfo(String bestInfo) {
        this.bestInfo = bestInfo;
    }

    public void setBestface(String bestface) {
        this.bestface = bestface;
    }

    public void setClipedBestface(String clipedBestface) {
        this.clipedBestface = clipedBestface;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNextInfo(String nextInfo) {
        this.nextInfo = nextInfo;
    }

    public void setNextface(String nextface) {
        this.nextface = nextface;
    }
}
