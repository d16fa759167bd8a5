/*
 * Holds compile-time constants shared across the app. These are endpoint addresses built by
 * joining a base address with a path, preference file and key names, server error codes with their
 * user-facing messages, and a few integer codes. Every field is public static final.
 * Concatenations of other constants are therefore resolved when compiling, and no instance is ever
 * needed.
 */
package com.android.lk.face.utils;

/**
 * 常量类
 */
public class ConstantUtil {
    public static final String APK_URL = "https://update.vendor.example:8081/v/getSystetmVersionInfo.shtml";

    /**
     * Base for the two endpoints that follow; both are built from it by concatenation, so changing
     * it moves both.
     */
    public static final String BASE_URL = "https://hrs.client.example";
    public static final String SAVE_USER_INFO = BASE_URL + "/hrs/peopleuser/savePeopleUser";
    public static final String GET_NOW_SYS_INFO = BASE_URL + "/hrs/checkpeople/getNowSysVersioninfo";

    /**
     * This base ends with a slash, so each path appended to it below starts without one.
     */
    public static final String XZH_BASE_URL = "https://api.vendor.example:89/";
    //登陆接口
    public static final String LOGIN_URL = XZH_BASE_URL + "face_api/login4app.shtml";
    public static final String LOGIN_TEST = XZH_BASE_URL + "face_api/loadCheckPeople4app.shtml";
    public static final String FIND_ALL_NOTICE = XZH_BASE_URL + "notice/findAllNotice.shtml";
    //唯一图片地址
    public static final String IMAGE_URL = "imgurl";
    //流图片
    public static final String IMAGE_FILE = "imgfile";
    /**
     * Uses the same base as the login endpoints; IMAGE_URL and IMAGE_FILE above are short keys,
     * not addresses.
     */
    public static final String TEST_IMG = XZH_BASE_URL + "face_api/getCheckPeople4app.shtml";
    //获取唯一码接口
    public static final String URL_UPLOAD_FILE = "https://upload.host.example:82/eye/publicinterface/getImgurlbyfile.html";

    public static final String GET_TEST_RESULT = XZH_BASE_URL + "face_api/getCheckStatus.shtml";
    public static final String GET_TEST_RESULT_AL = XZH_BASE_URL + "face_api/compareface.shtml";
    //修改个人信息
    public static final String updatePhone = XZH_BASE_URL + "face_api/updatePhone.shtml";
    //获得定位信息
    public static final String LOCATION = XZH_BASE_URL + "face_api/location.shtml";
    /**
     * From here on the values are names, not addresses; USER is the preference file name, and the
     * degree and confidence keys are read from it by CustomUtil.getFaceXML, each with its own
     * default.
     */
    public static final String addPhoneNumber = "addPhoneNumber";
    public static final String USER = "user";
    public static final String mouthDegree="mouthDegree";
    public static final String headLeft="headLeft";
    public static final String headRight="headRight";
    public static final String headHigh="headHigh";
    public static final String headLow="headLow";
    public static final String eyeDegree="eyeDegree";
    public static final String shakeDegree="shakeDegree";
    public static final String confidence="confidence";

    /**
     * Each code has a matching _MSG constant below; only ER1001 has its own text (photo quality
     * too poor, redo the face model), and every other code maps to the same generic network-error
     * text.
     */
    public static final String ER1001 = "ER1001";
    public static final String ER1002 = "ER1002";
    public static final String ER1003 = "ER1003";
    public static final String ER1004 = "ER1004";
    public static final String ER1005 = "ER1005";
    public static final String ER1008 = "ER1008";
    public static final String ER2001 = "ER2001";
    public static final String ER2002 = "ER2002";
    public static final String ER2004 = "ER2004";

    /**
     * Generic network-error text that also asks the user to retry, so it differs from the per-code
     * messages.
     */
    public final static String ER_DEFAULT = "网络异常，请重试";
    public static final String ER1001_MSG = "建模照片质量有问题，请重新建模";
    public static final String ER1002_MSG = "网络异常";
    public static final String ER1003_MSG = "网络异常";
    public static final String ER1004_MSG = "网络异常";
    public static final String ER1005_MSG = "网络异常";
    public static final String ER1008_MSG = "网络异常";
    public static final String ER2001_MSG = "网络异常";
    public static final String ER2002_MSG = "网络异常";
    public static final String ER2004_MSG = "网络异常";
    public static final int CodeSubmit = 13;
    public static final int CodeCancel = 24;
    public static final int CodeDelete = 60001;


}
