/*
 * Accepts an 18-character ID number only if the first 17 characters are digits, the first two form
 * a listed province code, and characters 7 to 14 form a real date no earlier than 1900 and no
 * later than today. The last character must also equal the computed check code. The checks run in
 * that order, and the first failure returns false.
 */
package com.android.lk.face.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验：
 * 前6位地区码(前2位为省级代码)，7-14位出生日期yyyyMMdd，15-17位顺序码，
 * 第18位校验码：前17位分别乘以加权因子之和对11取模，按校验码表取值，可为X
 */
public class IdcardValidator {

    /**
     * 省级行政区代码
     */
    private static final String[] PROVINCE_CODES = {
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91"
    };

    /**
     * 加权因子
     */
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 校验码表，下标为加权和对11的余数
     */
    private static final char[] VERIFY_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return false;
        }
        String idcard17 = idcard.substring(0, 17);
        // Checking the digits first keeps getCheckCode's charAt minus '0' within 0 to 9.
        if (!isDigital(idcard17)) {
            return false;
        }
        if (!isProvinceCode(idcard.substring(0, 2))) {
            return false;
        }
        if (!isBirthday(idcard.substring(6, 14))) {
            return false;
        }
        // Upper-casing lets a trailing lowercase x match 'X'.
        char checkCode = Character.toUpperCase(idcard.charAt(17));
        return checkCode == getCheckCode(idcard17);
    }

    /**
     * 按加权因子计算第18位校验码
     */
    private char getCheckCode(String idcard17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // For example, a weighted sum of 167 gives 167 % 11 = 2, so the check code is
            // VERIFY_CODES[2], 'X'. The remainder always falls in 0..10, which matches the table's
            // 11 entries.
            sum += (idcard17.charAt(i) - '0') * POWER[i];
        }
        return VERIFY_CODES[sum % 11];
    }

    private boolean isDigital(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private boolean isProvinceCode(String code) {
        for (String provinceCode : PROVINCE_CODES) {
            if (provinceCode.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 出生日期是存在的日期，不早于1900年1月1日、不晚于今天
     */
    private boolean isBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates, such as a 30th of February or a 13th
        // month, instead of rolling them forward.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            // The lower bound is parsed on every call, and comparing against new Date() makes
            // future birthdays fail.
            return !date.before(format.parse("19000101")) && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
