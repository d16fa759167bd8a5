/*
 * Mutable holder for a person's name, user name, ID card number, address and two version strings,
 * with one getter and setter per field and no checks. The fields are package-private, so classes
 * in this package can also read and write them directly, bypassing the accessors.
 */
package com.android.lk.face.handle;

public class UserInfo {
   String peopleName;
    String userName;
    String idcard;
    String addres;
    String mversion;
    String androidVersion;



    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public String getMversion() {
        return mversion;
    }

    public void setMversion(String mversion) {
        this.mversion = mversion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
}
