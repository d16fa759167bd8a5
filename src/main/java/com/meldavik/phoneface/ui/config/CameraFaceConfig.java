/*
 * Mutable settings for a face capture and liveness session, covering image size, camera choice,
 * action thresholds, confidence, eye-distance limits, timeout, compression, encryption and
 * feedback flags. The class constants hold threshold values, but this class does not seed most
 * instance thresholds from them, so those start at zero until set. Only image size, activation
 * type, shake degree, confidence, no-face time, the liveness flag and the action list get explicit
 * starting values here. setCheckActionList also overwrites the action count with the list's size.
 * Four degree setters are protected, so only subclasses or code in this package can change them.
 */
package com.meldavik.phoneface.ui.config;

import java.util.ArrayList;
import java.util.List;

public class CameraFaceConfig {

    /**
     * Not read anywhere in this class; mTimeoutS starts at zero rather than at this value.
     */
    public static final long TIME_OUT_DELAY_S = 30;
    /**
     * cameraId starts at 0, which equals CAMERA_FRONT, so an unset config selects this value.
     */
    public static final int CAMERA_FRONT = 0;
    public static final int CAMERA_BACK = 1;
    public static final int MOUTH_DEGREE = 18;
    public static final int NOD_DEGREE = 8;
    public static final int TURNED_DEGREE = 14;
    public static final int FRONT_MOUTH_DEGREE = 20;
    public static final int FRONT_EYE_DEGREE = 3;

    /**
     * mConfidence is the only instance threshold initialised from a class constant.
     */
    public static final int CONFIDENCE = 200;

    /**
     * These are doubles while mDistanceEyesMin and mDistanceEyesMax are ints, so copying them into
     * those fields needs an explicit cast.
     */
    public static final double DISTANCE_EYES_MIN = 80;
    public static final double DISTANCE_EYES_MAX = 180;
    public static final int FRONT_TURNED_MAX = 14;
    public static final int FRONT_TURNED_MIN = -2;
    public static final int CLOSE_EYE_DEGREE = 18;

    public static final int CIRCL_LEFT_DEGREE = 8;

    public static final int CIRCL_RIGHT_DEGREE = 8;
    /**
     * Default capture size is 480 wide by 640 tall, a portrait shape; the setters store any value
     * without checks.
     */
    private int mImgWidth = 480;
    private int mImgHeight = 640;
    private String faceId;
    private int cameraId;
    private boolean isSingle;
    /**
     * 激活类型
     */
    private int mActived = 2;
    /**
     * setCheckActionList keeps this equal to the list size, but setAction can overwrite it, so the
     * two agree only if setAction is not called after the list is set.
     */
    private int mAction;
    private String mActionList;
    private String mActionOrder;
    /**
     * 摇头
     */
    private int mShakeDegree = 70;

    /**
     * 晃脑
     */
    private int mTurnedDegree;
    /**
     * The left/right and up/down thresholds are separate from mTurnedDegree and mNodDegree, and
     * each starts at zero until its setter runs.
     */
    private int mTurnLeftDegree;
    private int mTurnRightDegree;
    private int mNodDegree;
    private int mNodUpDegree;
    private int mNodDownDegree;
    /**
     * 张嘴
     */
    private int mOpenMouthDegree;


    /**
     * 眨眼
     */
    private int mCloseEyeDegree;
    /**
     * Starts at zero, not at FRONT_EYE_DEGREE (3).
     */
    private int mFrontEyeDegree;
    /***
     * 正脸
     */
    private int mFrontTurnedMaxDegree;
    private int mFrontTurnedMinDegree;
    private int mFrontMouthDegree;
    private int mConfidence = CONFIDENCE;
    /**
     * 双眼最小间距
     */
    private int mDistanceEyesMin;
    /**
     * 双眼最大间距
     */
    private int mDistanceEyesMax;
    /**
     * 超时退出
     */
    private long mTimeoutS;
    /**
     * 照片清晰度
     */
    private int mDefinitionAsk;
    /**
     * 压缩大小
     */
    private int mImgCompress;
    /**
     * 是否输出log
     */
    private boolean isLog = false;
    private boolean isRandomCheck;
    /**
     * 是否加密
     */
    private boolean isEncrypt;
    /**
     * 加密秘钥
     */
    private String mEncryptKey;
    /**
     * 无人脸检测时间
     */
    private int mNoFaceTime = 200;
    /**
     * 是否是服务器活体检测
     */
    private boolean isNetMode;
    /**
     * Starts as true, so liveness checking is on unless it is turned off.
     */
    private boolean isCheckLive = true;
    /**
     * Starts empty, matching mAction's initial zero. The getter returns this same list, so changes
     * a caller makes to it do not update mAction.
     */
    private List<Integer> mCheckActionList = new ArrayList<>();
    /***
     * 是否语音提示
     */
    private boolean isAudio;
    /**
     * 是否检测抖动
     */
    private boolean isShakeDetect = false;
    /**
     * 接口类型
     */
    private int mInterfaceType;
    public int getInterfaceType() {
        return mInterfaceType;
    }

    public void setInterfaceType(int interfaceType) {
        this.mInterfaceType = interfaceType;
    }



    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public boolean isNetMode() {
        return isNetMode;
    }

    public void setIsNetMode(boolean isNetMode) {
        this.isNetMode = isNetMode;
    }

    public boolean isCheckLive() {
        return isCheckLive;
    }

    public void setIsCheckLive(boolean checkLive) {
        isCheckLive = checkLive;
    }

    public List<Integer> getCheckActionList() {
        return mCheckActionList;
    }

    /**
     * Stores the caller's list by reference and sets mAction to its size; for example, a list of
     * three action codes gives mAction 3. A null list throws NullPointerException at size() after
     * the field has already been replaced.
     */
    public void setCheckActionList(List<Integer> checkActionList) {
        this.mCheckActionList = checkActionList;
        mAction = mCheckActionList.size();
    }

    public int getTurnLeftDegree() {
        return mTurnLeftDegree;
    }

    public void setTurnLeftDegree(int turnLeftDegree) {
        mTurnLeftDegree = turnLeftDegree;
    }

    public int getTurnRightDegree() {
        return mTurnRightDegree;
    }

    public void setTurnRightDegree(int turnRightDegree) {
        mTurnRightDegree = turnRightDegree;
    }

    public int getNodUpDegree() {
        return mNodUpDegree;
    }

    public void setNodUpDegree(int nodUpDegree) {
        mNodUpDegree = nodUpDegree;
    }

    public int getNodDownDegree() {
        return mNodDownDegree;
    }

    public void setNodDownDegree(int nodDownDegree) {
        mNodDownDegree = nodDownDegree;
    }

    public int getFrontEyeDegree() {
        return mFrontEyeDegree;
    }

    public void setFrontEyeDegree(int frontEyeDegree) {
        mFrontEyeDegree = frontEyeDegree;
    }

    public int getNoFaceTime() {
        return mNoFaceTime;
    }

    /**
     * 无脸冻结时间
     *
     * @param noFaceTime 默认200
     */
    public void setNoFaceTime(int noFaceTime) {
        mNoFaceTime = noFaceTime;
    }

    public boolean isShakeDetect() {
        return isShakeDetect;
    }

    public void setShakeDetect(boolean shakeDetect) {
        isShakeDetect = shakeDetect;
    }

    public int getCloseEyeDegree() {
        return mCloseEyeDegree;
    }

    public void setCloseEyeDegree(int closeEyeDegree) {
        this.mCloseEyeDegree = closeEyeDegree;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.mEncryptKey = encryptKey;
    }

    public int getTurnedDegree() {
        return mTurnedDegree;
    }

    protected void setTurnedDegree(int turnedDegree) {
        this.mTurnedDegree = turnedDegree;
    }

    public int getNodDegree() {
        return mNodDegree;
    }

    protected void setNodDegree(int nodDegree) {
        this.mNodDegree = nodDegree;
    }

    public int getFrontTurnedMaxDegree() {
        return mFrontTurnedMaxDegree;
    }

    protected void setFrontTurnedMaxDegree(int frontTurnedMaxDegree) {
        this.mFrontTurnedMaxDegree = frontTurnedMaxDegree;
    }

    public int getFrontTurnedMinDegree() {
        return mFrontTurnedMinDegree;
    }

    protected void setFrontTurnedMinDegree(int frontTurnedMinDegree) {
        this.mFrontTurnedMinDegree = frontTurnedMinDegree;
    }

    public int getFrontMouthDegree() {
        return mFrontMouthDegree;
    }

    public void setFrontMouthDegree(int frontMouthDegree) {
        this.mFrontMouthDegree = frontMouthDegree;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public void setIsRandomCheck(boolean isRandomCheck) {
        this.isRandomCheck = isRandomCheck;
    }

    public int getImgWidth() {
        return mImgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.mImgWidth = imgWidth;
    }

    public int getImgHeight() {
        return mImgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.mImgHeight = imgHeight;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public int getActived() {
        return mActived;
    }

    public void setActived(int actived) {
        this.mActived = actived;
    }

    public int getAction() {
        return mAction;
    }

    /**
     * Overrides the count derived from the action list; a later setCheckActionList call resets it
     * to the list size.
     */
    public void setAction(int action) {
        this.mAction = action;
    }

    public String getActionList() {
        return mActionList;
    }

    public void setActionList(String actionList) {
        this.mActionList = actionList;
    }

    public String getActionOrder() {
        return mActionOrder;
    }

    public void setActionOrder(String actionOrder) {
        this.mActionOrder = actionOrder;
    }

    public int getShakeDegree() {
        return mShakeDegree;
    }

    public void setShakeDegree(int shakeDegree) {
        this.mShakeDegree = shakeDegree;
    }

    public int getConfidence() {
        return mConfidence;
    }

    public void setConfidence(int confidence) {
        this.mConfidence = confidence;
    }

    public int getDistanceEyesMin() {
        return mDistanceEyesMin;
    }

    public void setDistanceEyesMin(int distanceEyesMin) {
        this.mDistanceEyesMin = distanceEyesMin;
    }

    public int getDistanceEyesMax() {
        return mDistanceEyesMax;
    }

    public void setDistanceEyesMax(int distanceEyesMax) {
        this.mDistanceEyesMax = distanceEyesMax;
    }

    /**
     * Returns zero unless setTimeoutS was called, since the field is not initialised.
     */
    public long getTimeoutS() {
        return mTimeoutS;
    }

    public void setTimeoutS(long timeout) {
        this.mTimeoutS = timeout;
    }

    public int getDefinitionAsk() {
        return mDefinitionAsk;
    }

    public void setDefinitionAsk(int definitionAsk) {
        this.mDefinitionAsk = definitionAsk;
    }

    public int getImgCompress() {
        return mImgCompress;
    }

    public void setImgCompress(int imgCompress) {
        this.mImgCompress = imgCompress;
    }

    public int getOpenMouthDegree() {
        return mOpenMouthDegree;
    }

    public void setOpenMouthDegree(int mouthDegree) {
        this.mOpenMouthDegree = mouthDegree;
    }

    /**
     * Starts as false.
     */
    public boolean isLog() {
        return isLog;
    }

    public void setLog(boolean log) {
        isLog = log;
    }

}
