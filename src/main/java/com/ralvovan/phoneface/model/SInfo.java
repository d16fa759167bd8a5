/*
 * Plain holder for three strings, set together through the constructor and changeable later
 * through setters.
 */
package com.ralvovan.phoneface.model;

public class SInfo{
    String CustomInfo;
    String Serialno;
    String param;

    /**
     * Argument order is CustomInfo, Serialno, param. FaceTestActivity passes its intent extra as
     * the third one.
     */
    public SInfo(String CustomInfo, String Serialno, String param){
        this.CustomInfo = CustomInfo;
        this.Serialno  = Serialno;
        this.param = param;
    }
    public String getCustomInfo() {
        return CustomInfo;
    }

    public String getParam() {
        return param;
    }

    public String getSerialno() {
        return Serialno;
    }

    public void setCustomInfo(String customInfo) {
        CustomInfo = customInfo;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSerialno(String serialno) {
        Serialno = serialno;
    }
}
