/*
 * Holds shared string keys, result codes, sex flags, request paths and input limits, plus two
 * sizes derived from the screen and cached in static fields. setRecyclerViewLineHeight must be
 * called with a Context before either getter returns anything but 0, and each call overwrites both
 * values.
 */
package com.android.ralvovan.lib.util;

import android.content.Context;

public class ConstantUtil {
    public static final String IMAGE_FILE = "imgfile";
    public static final String IMAGE_URL = "imgurl";
    public static final String SINGLE_IMAGE_FILE = "imgFile";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_PATHS = "filePaths";
    public static final String IMAGE_SEPARATOR = "~@";
    public static final String IS_CHECK = "isCheck";
    public static final String REGION_ID = "regionid";
    public static final String RESULT = "result";
    public static final String DATA = "DATA";
    public static final String SUCCESS = "success";
    public static final String RES_CODE = "res_code";
    public static final String RES_MSG = "res_msg";
    public static final String RES_CODE_SUCCESS = "0000";
    public static final String PERCENT = "%";
    public static final String AT = "@";
    public static final String ZERO = "0";
    public static final String MSG = "msg";
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 0;
    public static final int NOT_JUDGE = -1;

    public static final String URL_LOGIN = "/userLogin.html";
    public static final String URL_GET_PHONE_CODE = "getPhoneCode.html";

    //加载本页面数据条数
    public static final int PAGE_SIZE = 14;
    //密码最小位数判断量
    public static final int PASSWORD_MIN_COUNT = 6;
    //手机号位数判断量
    public static final int MOBILE_NUMBER_COUNT = 11;
    //身份证号位数判断量
    public static final int USER_ID_NUMBER_COUNT = 18;
    //一分钟=60秒
    public static final int ONE_MINUTE = 60;
    //登陆超时时间
    public static final int LOGIN_TIME = 60 * 20;

    //使RecyclerView每行只显示3列的常量
    public static final double RECYCLER_COLUMN_NUM = 3;
    /**
     * Both values stay 0 until setRecyclerViewLineHeight runs.
     */
    private static int mRecyclerViewLineHeight;
    private static int mScreenSize;

    public static int getRecyclerViewLineHeight() {
        return mRecyclerViewLineHeight;
    }

    public static void setRecyclerViewLineHeight(Context context) {
        // Only element 0 of the array returned by MeasureUtil.getScreenSize is cached.
        mScreenSize = MeasureUtil.getScreenSize(context)[0];
        // RECYCLER_COLUMN_NUM is a double, so the division is floating point and the cast
        // truncates. For example, 1080 gives 360, and 1000 gives 333.33, which becomes 333.
        ConstantUtil.mRecyclerViewLineHeight = (int) (mScreenSize / RECYCLER_COLUMN_NUM);
    }

    /**
     * Returns the element 0 value cached by setRecyclerViewLineHeight rather than a fresh
     * measurement.
     */
    public static int getScreenSize() {
        return mScreenSize;
    }
}
