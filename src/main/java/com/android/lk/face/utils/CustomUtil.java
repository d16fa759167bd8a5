/*
 * Gathers app-wide helpers behind a lazily created singleton that shares one static Context. They
 * cover version and device-id lookups, external storage discovery, date parsing and formatting,
 * bitmap-to-Base64 encoding, reads and writes of one private preferences file, and building the
 * face-detection parameter XML. init must be called with a Context first, because the version,
 * device-id, preference, getFaceXML and uncached getCookie paths all go through mContext. The
 * cookie is held in a static field and falls back to the stored preference value.
 */
package com.android.lk.face.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.android.lk.face.app.FaceApp;
import com.android.ralvovan.lib.util.FileUtils;
import com.android.ralvovan.lib.util.Logs;
import com.android.ralvovan.lib.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CustomUtil {

    public static final String COOKIE = "cookie";
    /**
     * Name of the private SharedPreferences file that every save and get method below opens.
     */
    public static final String APP_NAME = "eyekey";
    public static final String ID = "id";
    public static final String ISREMEMBER_PW = "isRememberPw";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    /**
     * Shared by every static and instance method; only init assigns it.
     */
    private static Context mContext;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CustomUtil util;

    public static final String USERNAME = "username";
    /**
     * In-memory cookie; while null, getCookie reads the stored COOKIE preference instead.
     */
    private static String mCookie = null;
    /**
     * Two-character action code, "12" until shuffleActionList or setActionList replaces it.
     */
    private String mActionList = "12";

    private CustomUtil() {

    }

    public static CustomUtil getInstance() {
        if (util == null) {
            util = new CustomUtil();
        }
        return util;
    }

    public static String getCookie() {
        // setCookie only updates memory, so the preference fallback returns whatever was last
        // saved under COOKIE, or "" if nothing was.
        return mCookie == null ? getInstance().getString(COOKIE) : mCookie;
    }

    public static void setCookie(String cookie) {
        mCookie = cookie;
    }

    /**
     * Uses the primary external storage when its state matches mounted, compared
     * case-insensitively. Otherwise it scans the vold mount points and returns the path of the
     * last writable directory it checked, or null.
     */
    public static String getExternalSdCardPath() {
        String path = null;

        File sdCardFile = null;
        if (StringUtils.isEquals(Environment.getExternalStorageState()
                        .toLowerCase(),
                Environment.MEDIA_MOUNTED.toLowerCase())) {

            sdCardFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            path = sdCardFile.getAbsolutePath();
        } else {
            // 遍历挂载点，测试是否可写；保留最后一个检查的目录的结果
            for (final String sdcard : getDevMountList()) {
                File file = new File(sdcard);
                // Directories that fail canWrite leave path untouched. A writable one is probed by
                // creating and deleting a timestamped folder, and a failed mkdirs clears path even
                // if an earlier mount point had passed.
                if (file.isDirectory()) {
                    if (file.canWrite()) {
                        path = file.getAbsolutePath();
                        String testWritable = new SimpleDateFormat(
                                "ddMMyyyy_HHmmss").format(new Date());
                        File testFolder = new File(path, "test_" + testWritable);
                        if (testFolder.mkdirs()) {
                            testFolder.delete();
                        } else {
                            path = null;
                        }
                    }

                }
            }

            // path came from getAbsolutePath, so wrapping it again leaves the value unchanged.
            if (path != null) {

                sdCardFile = new File(path);
                path = sdCardFile.getAbsolutePath();
            }
        }

        return path;
    }

    // 从/etc/vold.fstab中读取dev_mount条目的挂载路径
    private static ArrayList<String> getDevMountList() {
        // Splits the file on single spaces and treats the token two places after each one
        // containing dev_mount as a mount path, keeping only paths that exist; e.g. tokens
        // "dev_mount sdcard /mnt/sdcard" yield /mnt/sdcard.
        String[] toSearch = FileUtils.readFile("/etc/vold.fstab", "utf8").toString().split(" ");
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < toSearch.length; i++) {
            if (toSearch[i].contains("dev_mount")) {
                if (new File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2]);
                }
            }
        }
        return out;
    }

    public static void login() {


    }

    /**
     * Needs init; returns 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode() {
        try {
            PackageInfo pi = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Needs init; returns "" when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName() {
        try {
            PackageInfo pi = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Combines three identifiers into a UUID, so the same device, SIM and ANDROID_ID always give
     * the same string.
     */
    public static String getDeviceId() {
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null identifier into the text "null" instead of leaving a null
        // to hash.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The ANDROID_ID hash forms the high 64 bits; the device id hash shifted into the upper 32
        // bits, OR'd with the SIM serial hash, forms the low 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * 判断时间是否超过现在时间
     *
     * @return true 超过 false未超过
     */
    public static boolean isOutNow(String date) {
        Date nowdate = new Date();
        // The pattern has no time part, so the parsed Date is midnight local time of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Logs.i("date:" + d + " " + date);
        // Because the parsed date is midnight, today's date compares earlier than now and returns
        // false; only tomorrow or later returns true.
        return d.compareTo(nowdate) > 0;
    }

    /**
     * 判断desDate是否早于srcDate
     *
     * @param srcDate 比较的基准时间
     * @param desDate 判断的时间
     */
    public static boolean isBeforeSrcDate(String srcDate, String desDate) {
        // Both strings parse to midnight, so equal days give false and only an earlier calendar
        // day in desDate gives true; SimpleDateFormat is lenient by default, so an out-of-range
        // month or day rolls over rather than failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date src = null;
        Date des = null;
        try {
            src = sdf.parse(srcDate);
            des = sdf.parse(desDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Logs.i("srcDate:" + srcDate + " desDate:" + desDate);
        return des.compareTo(src) < 0;
    }
    public static   String dateToString(Date time){
        // No locale is given, so the device default locale and time zone apply; HH is the 24-hour
        // clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(time);
}
    /**
     * Returns null for a null bitmap or on an IOException; otherwise it compresses as JPEG at
     * quality 100 and Base64-encodes with DEFAULT flags, which break the output into lines.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Reading after close still works, because closing a ByteArrayOutputStream has no
                // effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Must run before any method that reads mContext; a later call replaces the Context for
        // every user of the class.
        mContext = context;
    }

    public void save(String key, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, blocking the calling thread until the value is stored.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                APP_NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as true, not false.
        return sharedPreferences.getBoolean(key, true);
    }

    public void saveString(String key, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                APP_NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as "".
        return sharedPreferences.getString(key, "");
    }
    public int getInt(String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                APP_NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as 0.
        return sharedPreferences.getInt(key, 0);
    }
    public void saveInt(String key, int value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds the parameter XML for face detection. Image size, compression, pupil limits, audio,
     * timeout and log flags are fixed, and the device index comes from FaceApp.sCameraId. The
     * head, eye, mouth, shake and confidence thresholds are read from the USER preference file.
     */
    public String getFaceXML() {
        shuffleActionList();
        int value1 = (int) (Math.random() * 10);
        int value2 = (int) (Math.random() * 10);
        // value1 and value2 are random digits 0-9, so each order digit is chosen with even odds:
        // even gives 1 or 7, odd gives 2 or 8.
        int actionOrder1 = value1 % 2 == 0 ? 1 : 2;
        int actionOrder2 = value2 % 2 == 0 ? 7 : 8;
        // The stored value is cast to int, so each key must have been saved as an int; an unset
        // key yields the default given here, e.g. 10 for mouthDegree.
        int mouthDegree= (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.mouthDegree,10);
        int headLeft = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.headLeft,5);
        int headLow = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.headLow,5);
        int headRight = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.headRight,5);
        int eyeDegree = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.eyeDegree,20);
        int shakeDegree = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.shakeDegree,30);
        int confidence = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.confidence,20);
        int headHigh = (int) SPUtil.get(mContext, ConstantUtil.USER,ConstantUtil.headHigh,5);
        // actionOrder1 and actionOrder2 are joined as text, not added, so 1 and 8 produce "18".
        return "<param>" +
                "<imgWidth>480</imgWidth>" +
                "<imgHeight>480</imgHeight>" +
                "<imgCompress>85</imgCompress>" +
                "<pupilDistMin>70</pupilDistMin>" +
                "<pupilDistMax>140</pupilDistMax>" +
                "<isAudio>1</isAudio>" +
                "<timeOut>20</timeOut>" +
                "<deviceIdx>" + FaceApp.sCameraId + "</deviceIdx>" +
                "<headLeft>" + headLeft + "</headLeft>" +
                "<headRight>" + headRight + "</headRight>" +
                "<headLow>" + headLow + "</headLow>" +
                "<headHigh>" + headHigh + "</headHigh>" +
                "<eyeDegree>+" + eyeDegree + "</eyeDegree>" +
                "<mouthDegree>" + mouthDegree + "</mouthDegree>" +
                "<shakeDegree>" + shakeDegree + "</shakeDegree>" +
                "<confidence>" + confidence + "</confidence>" +
                "<isLog>1</isLog>" +
                "<actionList>1278</actionList>" +
                "<actionOrder>" + actionOrder1 + actionOrder2 + "</actionOrder>" +//动作顺序，取值对应actionList中的动作
                "</param>";
    }

    public void setActionList(String actionList) {
        mActionList = actionList;
    }

    /**
     * Picks "1" or "2" and "7" or "8" with equal chance and joins them, giving one of 17, 18, 27
     * or 28; it overwrites any value from setActionList, and getFaceXML calls it on every build.
     */
    public void shuffleActionList() {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        list.add("1");
        list.add("2");
        list2.add("7");
        list2.add("8");
        Collections.shuffle(list);
        Collections.shuffle(list2);
        mActionList = list.get(0) + list2.get(0);
    }

    private void showToast(String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }


}
