/*
 * Serializable holder for one check result, filled through setters and read through getters.
 * FaceTestActivity reads only the return code and the Base64 image. The rest travel with the
 * object for whoever receives it.
 */
package com.ralvovan.phoneface.model;

import java.io.Serializable;

/**
 * @ClassName: GResult
 * @Description: 识别结果持久类
 */
public class GResult implements Serializable {
    /**
     * An int defaults to 0. A GResult whose code was never set therefore reports 0, which
     * FaceTestActivity treats as the success branch.
     */
    private int returnCode;

    private String resultMsg;

    /**
     * Base64 text of the captured image. A null value makes FaceTestActivity skip the save, the
     * upload and the next screen.
     */
    private String imgBase64;
    /**
     * Reached through getLastImg and setLastImg. Both store and return the same array reference
     * without copying it.
     */
    private byte[] lastBitmap;

    private String version;
    private int picCount;
    private String camType;

    private String cryptType;
    private String cryptKey;


    public String getCamType() {
        return camType;
    }

    public String getCryptKey() {
        return cryptKey;
    }

    public String getCryptType() {
        return cryptType;
    }

    public String getImgBase64() {
        return imgBase64;
    }
    public byte[] getLastImg() {
        return lastBitmap;
    }

    public int getPicCount() {
        return picCount;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getVersion() {
        return version;
    }

    public void setCamType(String camType) {
        this.camType = camType;
    }

    public void setCryptKey(String cryptKey) {
        this.cryptKey = cryptKey;
    }

    public void setCryptType(String cryptType) {
        this.cryptType = cryptType;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }
    public void setLastImg(byte[] lastBitmap) {
        this.lastBitmap = lastBitmap;

    }


    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
