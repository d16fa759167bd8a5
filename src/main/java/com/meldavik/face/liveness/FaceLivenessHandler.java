/*
 * Runs a face-liveness check on camera frames that arrive as Handler messages. Each NV21 frame is
 * converted and rotated into a reused BGR buffer, the native engine counts faces, the attribute
 * arrays pass quality checks, and the face box must lie inside a valid rectangle. A frame that
 * passes goes through a distance gate and then the check for the current action from the
 * configured list; on success the best cached frame is stored and the next action begins. When the
 * list is used up, stored frames are center-cropped, JPEG-encoded and sent to the UI handler,
 * while a countdown thread reports remaining seconds and a final timeout. Prompts to the caller
 * are posted on the UI handler and each is sent once until its counter is zeroed.
 */
package com.meldavik.face.liveness;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.AppConfig;
import com.meldavik.phoneface.common.executor.TaskExecutor;
import com.meldavik.phoneface.common.executor.TaskExecutorBuilder;
import com.ralvovan.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.FaceCheckHandler;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.yuvtorgb.ImageNdk;
import com.meltavik.face.FaceAttr;
import com.meltavik.face.SsDuck;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 功能描述：活体检测Handler
 */

public final class FaceLivenessHandler extends Handler implements FaceLiveListener{

    private static final String TAG = FaceLivenessHandler.class.getSimpleName() ;

    /**
     * Receives every status message by its what code (2, 3, 8, 11, 12, 13, 14, 15) and runs the
     * callbacks posted to it; several senders check it for null first.
     */
    private final FaceCheckHandler uiHandler;
    //监测导致的Y额外增加值误差
    private static final int YmaxCheck = 50 ;
    /**
     * Number of samples isStable and isStableXY keep before they compute a variance; being static,
     * it is shared by every instance.
     */
    static int windowSize = 7;
    /**
     * Variance limit above which the face counts as shaking; it is static, so each constructor
     * overwrites it from its own config for all instances.
     */
    static int shakeDegree = 70;
    /**
     * Monitor each countdown thread holds while counting, so a newly started thread waits here
     * until the previous thread has left its loop.
     */
    final byte[] lock = new byte[0];
    /**预览界面尺寸*/
    int[] frameSize = new int[2] ;
    /**有效框*/
    private Rect validRect = new Rect(60, 80, 420, 560);
    /**有效框(0/180度方向)*/
    private Rect rotatedRect = new Rect(80, 0, 560, 480);

    /**BGR帧数据*/
    byte[] rgbBuffer = null;
    //人脸检测结果
    Result result = null;
    /**
     * Time spent converting and detecting the latest frame; the eye-closing and still-face checks
     * sum it to hold off their start until 600 ms of processing has passed.
     */
    private long frameCostMs;
    /**静止人脸检测累计时间*/
    long stillFaceElapsedMs = 0;
    /**眨眼检测累计时间*/
    long eyeElapsedMs = 0;

    /**用于晃动检测*/
    Queue<Integer> xHistory = new LinkedList<>();
    /**用于晃动检测*/
    Queue<Integer> yHistory = new LinkedList<>();
    /** 动作值的极大值、极小值 **/
    private int[] extremes;

    /**
     * Last variances from isStableXY, kept only so the shake log lines can print them.
     */
    double xVariance;
    double yVariance;
    /**
     * When false, isStable reports every frame as stable; isStableXY does not read this flag.
     */
    private boolean shakeDetect;

    /**
     * Best frame picked by the current action's check, stored in place of the live buffer when the
     * action succeeds; nextAction clears it.
     */
    byte[] cachedFrame = null;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
    //无人脸重置间隔(ms)
    private int noFaceTimeout = 100 ;
    //线程开启标志
    private boolean running = true ;
    //检测到人脸，检测到指定动作的帧数计数器(相似的)
    private int stableCount = 0 ;
    /**动作完成(执行完指定的几个动作)*/
    private boolean actionsFinished = false;
    /**图片采集完成*/
    private boolean cacheFinished = false ;
    /**标记是否完成检测(检测完成后在处理掉帧数据)*/
    private boolean checkDone = false ;
    /**是否已发现人脸*/
    private boolean faceFound = false;
    /**当前动作*/
    private int currentAction = -1 ;
    /**计算动作列表*/
    private List<Integer> actionList = new ArrayList<>() ;

    /**
     * Running countdown thread; startTimer replaces it and stopTimer cancels it.
     */
    private CountdownThread timerThread ;

    /**
     * Log lines are added only while logging is enabled, and saveLog writes the whole accumulated
     * buffer each time.
     */
    private StringBuffer logBuffer = new StringBuffer() ;

    /**
     * Per-prompt counters: notifyAction sends onLiving only while a counter is 0 and then
     * increments it, so each prompt fires once until resetCounters, resetFarNearCounters or the
     * far, near or done cases zero it again.
     */
    private int closeEyeSent ;
    private int yawLeftSent ;
    private int yawRightSent ;
    private int openMouthSent ;
    private int shakeNodSent ;
    private int nodUpSent ;
    private int nodDownSent ;
    private int yawShakeSent ;
    //过远
    private int farSent ;
    //过近
    private int nearSent ;
    /**
     * Counters for the done prompt (100), the still frontal face prompt (11) and the
     * angle-too-large prompt (21).
     */
    private int defaultSent ;
    private int headSent ;
    private int angleSent ;

    //过近计数
    private int tooCloseCount = 0;
    //过远计数
    private int tooFarCount = 0;
    //置信度不足计数
    private int unconfidentCount = -1 ;
    //帧数据
    private ArrayList<byte[]> capturedFrames = new ArrayList<>();
    //人脸信息
    private FaceAttr faceAttr = new FaceAttr() ;

    /**
     * Time of the last reset or of the last frame with a usable face; resetIfTimedOut measures
     * noFaceTimeout from it.
     */
    private long lastResetTime = -1 ;
    //人脸最后出现时间
    private long faceDetectedTime = 0 ;

    /**
     * Best values seen for the current action's cached frame: a higher eye degree, a lower mouth
     * degree and a lower absolute yaw or nod are better, and the starting values 0 and 100 let the
     * first qualifying frame win.
     */
    int bestEyeDegree = 0 ;
    int bestMouthDegree = 100 ;
    int bestYaw = 100 ;
    int bestNod = 100 ;

    //最后执行动作时间
    private long lastActionTime = -1 ;
    //极大值出现时间
    private long maxEyeTime ;
    //极小值出现时间
    private long minEyeTime ;

    /**
     * Seconds left, sent as arg1 of message 14 with timeoutTotal as arg2; stopTimer sets it to -1.
     */
    int timeoutCountdown ;//超时倒计时
    int timeoutTotal ;

    //自定义配置
    private CameraFaceConfig faceConfig ;
    private CameraFaceCallback faceCallback ;
    private CameraManager cameraManager;
    private SsDuck duck ;
    /**
     * Read once at construction and only logged; rotation reads the current orientation from
     * cameraManager on each frame.
     */
    private int orientation ;

    /**
     * Population variance, mean of squares minus the squared mean. Example for 10, 12, 14: squares
     * sum to 440, 440 / 3 − 12² ≈ 2.67. An empty queue would give NaN from 0.0 / 0; callers pass
     * only more than windowSize values.
     */
    private static double variance(Queue<Integer> values) {
        int total = values.size();
        double sum = 0, average;
        double dTmpSum = 0;
        for (int value : values) {
            sum += value;
            dTmpSum += value * value;
        }
        average = sum / total;
        return dTmpSum / total - (average * average);
    }
    /**
     * Copies handlers, camera and config from the view, starts a countdown from
     * AppConfig.timeoutMs and then picks the first action. startTimer runs before any face is
     * found, so it keeps the seconds set just above. The confidence threshold is set to -1 here,
     * and the later checks read it back through getConfidence.
     */
    FaceLivenessHandler(ICameraView view) {

        uiHandler = view.getBaseCameraHandler();
        this.orientation = view.getCameraManager().getOrientation();
        faceConfig = view.getFaceConfig() ;
        faceCallback = view.getFaceCallback() ;
        cameraManager = view.getCameraManager();
        shakeDegree = faceConfig.getShakeDegree();
        actionList.addAll(faceConfig.getCheckActionList()) ;
        TaskExecutor taskExecutor = (new TaskExecutorBuilder()).build();
        noFaceTimeout = faceConfig.getNoFaceTime() ;

        duck = SsDuck.getInstance(view.getContext().getApplicationContext()) ;
        extremes = new int[4] ;

        shakeDetect = faceConfig.isShakeDetect();
        //关闭置信度检测
        faceConfig.setConfidence(-1);
        // Integer division turns milliseconds into whole seconds and truncates, so 2500 ms becomes
        // 2.
        timeoutCountdown = (int) (AppConfig.timeoutMs / 1000);
        timeoutTotal = (int) (AppConfig.timeoutMs / 1000);
        startTimer();
        initActions();
    }
    /**
     * 眨眼（眼睛张合）
     *
     * */
    private void checkDualSwing(int value, int degree,int subValue, String motion) {

        // Works like checkSwing but also tracks a second value in extremes[2] and extremes[3].
        // Success comes when the main range exceeds degree or the second range exceeds YmaxCheck.
        // The 3-second window uses only the times of the main value's extremes.
        Logs.d(TAG,motion + " 当前值======" + value);
        // stableCount 0 marks a new window: all four extremes restart at the current values and
        // both times at now.
        if (stableCount == 0) {
            stableCount++;
            extremes[0] = extremes[1] = value;
            extremes[2] = extremes[3] = subValue;
            maxEyeTime = System.currentTimeMillis();
            minEyeTime = maxEyeTime;
        }

        //更新张合极值极差
        if (value >= extremes[0]) {
            extremes[0] = value;
            maxEyeTime = System.currentTimeMillis();
        } else if (value <= extremes[1]) {
            extremes[1] = value;
            minEyeTime = System.currentTimeMillis();
        }
        if(subValue >= extremes[2])extremes[2] = subValue ;
        else if(subValue <= extremes[3])extremes[3] = subValue ;

        // Example with degree 20: main values 30 and later 55 give max 55 and min 30, a range of
        // 25 > 20, which passes if the two extremes were set at most 3000 ms apart.
        int fabs = extremes[0] - extremes[1];
        int fabs1 = extremes[2] - extremes[3] ;
        long dis = Math.abs(minEyeTime - maxEyeTime);
        //监测张合
        if (fabs > degree || fabs1 > YmaxCheck) {
            //校验时间间隔 设置3秒
            if (dis > 3000) {
                // A range spread over more than 3 seconds is rejected, and the window restarts on
                // the next call.
                Logs.e(TAG, motion + " fabsTime:" + dis);
                stableCount = 0 ;
                return;
            }
            Logs.i(TAG, motion + " threshold:" + degree + " fabs：" + fabs + " fabsTime:" + dis + "ms");
            stableCount = 0;
            // The best cached frame chosen by the action's own check wins; otherwise a copy of the
            // live rgbBuffer is stored, since that buffer is reused for every frame.
            capturedFrames.add(cachedFrame != null ? cachedFrame : rgbBuffer.clone()) ;
            // The pose trackers reset here, and nextAction clears the cached frame and the eye and
            // mouth bests, so the next action's best-frame search starts fresh.
            bestYaw = 100;
            bestNod = 100;
            nextAction();
        }
    }
    /**
     * 单值动作检测（点头、左右转头、张嘴）
     *
     * */
    private void checkSwing(int value, int degree, String motion) {

        // Keeps the maximum in extremes[0] and the minimum in extremes[1], each with the time it
        // was last set. Success needs the range to exceed degree and the two times to be within
        // 3000 ms; a frame is then stored and nextAction advances the list. Trace with degree 20:
        // values 5, 12 and 28 give max 28 and min 5, a range of 23; if 5 came at t = 0 and 28 at t
        // = 700, dis is 700 and the action passes.
        Logs.d(TAG, motion + " 当前值======" + value);
        // On the first call both extremes equal the value, so the range is 0, and the max branch
        // below only refreshes maxEyeTime.
        if (stableCount == 0) {
            stableCount++;
            extremes[0] = extremes[1] = value;
            maxEyeTime = System.currentTimeMillis();
            minEyeTime = maxEyeTime;
        }

        //更新张合极值极差
        if (value >= extremes[0]) {
            extremes[0] = value;
            maxEyeTime = System.currentTimeMillis();
        } else if (value <= extremes[1]) {
            extremes[1] = value;
            minEyeTime = System.currentTimeMillis();
        }

        int fabs = extremes[0] - extremes[1];
        long dis = Math.abs(minEyeTime - maxEyeTime);
        //监测张合
        if (fabs > degree) {
            //校验时间间隔 设置3秒
            if (dis > 3000) {
                Logs.e(TAG, motion + " fabsTime:" + dis);
                stableCount = 0 ;
                return;
            }
            Logs.i(TAG, motion + " threshold:" + degree + " fabs：" + fabs + " fabsTime:" + dis + "ms");
            stableCount = 0;
            capturedFrames.add(cachedFrame != null ? cachedFrame : rgbBuffer.clone()) ;
            bestYaw = 100;
            bestNod = 100;
            nextAction();
        }
    }

    /**
     * Blocks the calling thread, which for collectFrame is this handler's looper thread, so no
     * frames are handled during the sleep; an interrupt is logged and ends the sleep early.
     */
    private void sleep(long m) {
        try {
            Thread.sleep(m);
        } catch (InterruptedException e) {
            Logs.e(TAG, "InterruptedException");
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the countdown thread also logs, and the timestamp comes from the shared
     * dateFormat.
     */
    private synchronized void log(String text) {
        if (faceConfig.isLog()) {
            Date curDate = new Date();
            logBuffer.append(dateFormat.format(curDate) + "->" + text + "\n");
        }
    }

    /**
     * Called only for frames without a usable face, with faceFound as the flag. Every face frame
     * moves lastResetTime to now, so the reset fires once the face has been missing for
     * noFaceTimeout ms and then at most once per noFaceTimeout while it stays missing. A reset
     * clears stableCount and the action prompt counters and sends message 15.
     */
    private void resetIfTimedOut(boolean faceAppear) {
        if (faceAppear) {
            if ((System.currentTimeMillis() - lastResetTime) >= noFaceTimeout) {
                lastResetTime = System.currentTimeMillis();
                stableCount = 0;
                Message msg = Message.obtain(uiHandler, 15);
                msg.sendToTarget();
                resetCounters();
            }
        }
    }
    /**
     * 不检测活体时，连续检测到人脸后采集一帧
     *
     * */
    private void collectFrame(byte[] frame) {
        // Used when liveness checking is off. stableCount counts face frames that are in range,
        // and the fourth call stores the buffer, sleeps one second and sets both finish flags, so
        // finishCheck on the same frame encodes it.
        stableCount ++ ;
        if(stableCount > 3) {
            capturedFrames.add(frame) ;
            sleep(1000);
            stableCount = 0 ;
            actionsFinished = true ;
            cacheFinished = true ;
        }
    }
    /**
     * Converts NV21 to BGR24 into bytes, rotated by the camera orientation. size carries the
     * width and height; the native call may swap them, and Alginit then uses them. Camera id 0
     * uses the orientation as given. Other cameras swap 90 and 270, which mirrors the rotation
     * direction for the front camera.
     */
    private void rotateFrame(byte[] data, byte[] bytes, int[] size) {
        // Orientations 0 and 180 switch validRect to rotatedRect, and nothing sets it back, so it
        // stays that way for this handler. Alginit receives the size after conversion on every
        // frame.
        Logs.e(TAG, "DoRotate旋转前宽：" + frameSize[0] + ",高：" + frameSize[1]);
        long start = System.currentTimeMillis();
        //旋转
        int cameraId = GingerbreadOpenCameraInterface.sCameraId;
        if(cameraId == 0){
            switch (cameraManager.getOrientation()) {
                case 0:
                    ImageNdk.nativeNV21ToBGR24(data, bytes, size,0);
                    validRect = rotatedRect ;
                    break;
                case 90:
                    ImageNdk.nativeNV21ToBGR24(data, bytes, size,90);
                    break;
                case 180:
                    ImageNdk.nativeNV21ToBGR24(data, bytes, size,180);
                    validRect = rotatedRect ;
                    break;
                case 270:
                    ImageNdk.nativeNV21ToBGR24(data, bytes,size,270);
                    break;
            }
            Logs.d(TAG, "decodeArray:orientation=" + orientation);
        }else {
            switch (cameraManager.getOrientation()) {
                case 0:
                    ImageNdk.nativeNV21ToBGR24(data, bytes, size,0);
                    validRect = rotatedRect ;
                    break;
                case 90:
                    ImageNdk.nativeNV21ToBGR24(data, bytes, size,270);
                    break;
                case 180:
                    ImageNdk.nativeNV21ToBGR24(data, bytes, size,180);
                    validRect = rotatedRect ;
                    break;
                case 270:
                    ImageNdk.nativeNV21ToBGR24(data, bytes,size,90);
                    break;
            }
            Logs.d(TAG, "decodeArray:orientation=" + cameraManager.getOrientation());
        }
        duck.Alginit(size[0],size[1]);
        long end = System.currentTimeMillis();
        Logs.i(TAG, "nv21ToRGB24花费时间 " + (end - start) + "ms");
    }
    /**
     * Only heads[1] values at or below 2 reach the swing window, so frames past that point neither
     * widen nor restart the range.
     */
    private void checkNodDown(int[] heads) {
        int value = heads[1];
        //头部偏转规则
        if (value <= 2) {
            checkSwing(value, faceConfig.getNodDownDegree(), "NodDown") ;
        }
    }
    /**
     * Returns true when shakeDetect is off. Otherwise it adds the value to xHistory, whichever
     * axis the caller passes (x from checkNod, y from checkYaw). It reports unstable until more
     * than windowSize samples exist. It then takes the variance over windowSize + 1 samples, drops
     * the oldest, and reports stable only if the variance is at most shakeDegree. With windowSize
     * 7, the first seven calls return false.
     */
    private boolean isStable(int value) {
        boolean changed = true;
        if (shakeDetect) {
            xHistory.offer(value);
            if (xHistory.size() > windowSize) {
                //高于窗口就计算方差
                double variance = variance(xHistory);
                Logs.e(TAG, "方差：" + variance);
                xHistory.remove();

                if (variance > shakeDegree) {
                    changed = false;
                    Logs.w(TAG, "请不要晃动");
                }
            } else {
                changed = false;
            }
        }
        return changed;
    }
    /**
     * Uses the same window on both queues and reports stable only after it fills and both
     * variances are at most shakeDegree. It does not check shakeDetect.
     */
    private boolean isStableXY(int valueX, int valueY) {
        boolean changed = false;
        xHistory.offer(valueX);
        yHistory.offer(valueY);
        if (xHistory.size() > windowSize) {
            //高于窗口就计算方差
            xVariance = variance(xHistory);
            yVariance = variance(yHistory);
            Logs.e(TAG, "x方差：" + xVariance);
            Logs.e(TAG, "y方差：" + yVariance);
            xHistory.remove();
            yHistory.remove();
            if (xVariance > shakeDegree || yVariance > shakeDegree) {
                changed = false;
                Logs.w(TAG, "请不要晃动");
            } else {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Passes one attribute array to the engine under a numeric mode; any non-negative return
     * counts as success.
     */
    private boolean verifyFaceIso(int mode, int[] values) {
        int ret = duck.SsMobiIsoGo(mode,values,0, SsDuck.ENV_SET);
        if (ret >= 0)
            return true;
        else
            return false;
    }
    /**
     * Copies the live buffer so the cached image survives the next frame's conversion into
     * rgbBuffer.
     */
    private void cacheFrame() {
        byte[] data = new byte[rgbBuffer.length];
        System.arraycopy(rgbBuffer, 0, data, 0, rgbBuffer.length);
        cachedFrame = data;
    }

    /**
     * frameSize is set to the camera width and height before rotation, and the native call may
     * swap them, so afterwards it holds the rotated size that finishCheck uses for cropping. The
     * buffer is created on the first frame at 3 bytes per BGR pixel and reused; 640x480 gives
     * 921600 bytes. The face box from faceAttr, given as x, y, width, height, becomes a Rect with
     * right = x + width and bottom = y + height, and it must lie wholly inside validRect.
     */
    private boolean detectFace(byte[] data, int width, int height) {
        boolean faceAppear = false;
        frameSize[0] = width ;
        frameSize[1] = height;
        long frameStart = System.currentTimeMillis();

        if (rgbBuffer == null) {
            rgbBuffer = new byte[width * height * 3];
        }

        //旋转
        rotateFrame(data, rgbBuffer, frameSize) ;
        //检测，返回人脸数
        int faceCount = runDetect() ;
        frameCostMs = System.currentTimeMillis() - frameStart;
        if (faceCount > 0) {
            faceAppear = checkFaceQuality();
        }
        int[] rect = faceAttr.getFaceRect() ;
        Rect targetRect = new Rect(rect[0] , rect[1] , rect[0] + rect[2],rect[1] + rect[3]);
        boolean contains = validRect.contains(targetRect) ;
        return faceCount > 0 && faceAppear && contains;
    }
    /**
     * Setting lastActionTime makes checkDistance skip frames for the next 600 ms after each
     * completed action; onTake runs on the UI handler's thread.
     */
    private void notifyTake() {
        lastActionTime = System.currentTimeMillis() ;
        if (faceCallback != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    faceCallback.onTake();
                }
            });
        }
    }
    /**
     * Codes 1 to 8 and 11 are action prompts, 9 is too far, 10 too near, 21 angle too large and
     * 100 done; other codes such as -2 do nothing. Far, near and angle prompts zero the action
     * counters, so the current action's prompt is sent again once the user is back in range.
     * Action prompts zero the far, near and angle counters in the same way.
     */
    private void notifyAction(final int action) {
        switch (action) {
            case 1: // 眨眼
                resetFarNearCounters();
                if(closeEyeSent == 0) notifyLiving(action);
                closeEyeSent ++ ;
                break;
            case 2: // 张嘴
                resetFarNearCounters();
                if(openMouthSent == 0) notifyLiving(action);
                openMouthSent ++ ;
                break;
            case 3: // 左转头
                resetFarNearCounters();
                if(yawLeftSent == 0) notifyLiving(action);
                yawLeftSent ++ ;
                break;
            case 4: // 右转头
                resetFarNearCounters();
                if(yawRightSent == 0) notifyLiving(action);
                yawRightSent ++ ;
                break;
            case 5: // 抬头
                resetFarNearCounters();
                if(nodUpSent == 0) notifyLiving(action);
                nodUpSent ++ ;
                break;
            case 6: // 低头
                resetFarNearCounters();
                if(nodDownSent == 0) notifyLiving(action);
                nodDownSent ++ ;
                break;
            case 7: // 摇头
                resetFarNearCounters();
                if(yawShakeSent == 0) notifyLiving(action);
                yawShakeSent ++ ;
                break;
            case 8: // 点头
                resetFarNearCounters();
                if(shakeNodSent == 0) notifyLiving(action);
                shakeNodSent ++ ;
                break;
            case 9: // 过远
                resetCounters();
                defaultSent = 0 ;nearSent = 0 ;
                if(farSent == 0) notifyLiving(action);
                farSent ++ ;

                break;
            case 10: // 过近
                resetCounters();
                defaultSent = 0 ;farSent = 0 ;
                if(nearSent == 0) notifyLiving(action);
                nearSent ++ ;
                break;
            case 100: // 检测完成
                farSent = 0 ; nearSent = 0 ;
                if(defaultSent == 0)
                    notifyLiving(action);
                defaultSent ++ ;
                break;
            case 11: // 静止正脸
                resetFarNearCounters();
                if(headSent == 0) notifyLiving(action);
                headSent ++ ;
                break;
            case 21: // 角度过大
                resetCounters();
                if(angleSent == 0)
                    notifyLiving(action);
                angleSent ++ ;
                break;
            default:
                break;
        }
    }
    /**
     * eyeElapsedMs is only ever added to, so every call after the first 600 ms of summed frame
     * cost runs the check. Landmark 69 must be steady in both axes and the confidence at least the
     * threshold. The turn must be strictly between -7 and 7 and the nod from -15 up to but not
     * including 7. A pose outside these bounds restarts the window, sends the angle prompt and
     * starts the 600 ms distance hold-off.
     */
    private void checkEyeClose() {
        eyeElapsedMs += frameCostMs;
        if (eyeElapsedMs >= 600) {
            int closeEye = faceAttr.getEyeDegree() ;
            int eyesDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree() ;
            int turned = faceAttr.getTurnedDegree() ;
            int nodded = faceAttr.getNodDegree() ;
            int confidence = faceAttr.getConfidence() ;
            int[] rect = faceAttr.getFaceRect() ;
            log("正在检测动作：1 -----------------");
            log("eye:" + eyesDegree + " turn:" + turned + " nod:" + nodded + " clear:" + confidence);
            log("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
            Logs.i(TAG, "置信度：" + confidence + " nod:" + nodded);
            if (!isStableXY(faceAttr.getFacePoints()[69 * 2], faceAttr.getFacePoints()[69 * 2 + 1])) {
                stableCount = 0;
                log("晃动... x方差：" + xVariance + " y方差：" + yVariance);
            } else if (confidence < faceConfig.getConfidence()) {
                // The count starts at -1, so message 11 first goes out on the twelfth
                // low-confidence frame and then on every later one, since nothing here lowers the
                // count.
                unconfidentCount ++ ;
                Logs.e(TAG, "置信度:" + confidence);
                if(unconfidentCount > 10) {
                    Message msg = Message.obtain(uiHandler, 11);
                    msg.sendToTarget();
                }
            } else if (turned > -7 && turned < 7) {
                if (nodded >= -15 && nodded < 7) {
                    //记录最佳眼睛张合度
                    if (eyesDegree > bestEyeDegree) {
                        Logs.i(TAG, "抓怕 eyesDegree:" + eyesDegree);
                        cacheFrame();
                        bestEyeDegree = eyesDegree;
                    }
                    Logs.i(TAG, "closeEye当前值======" + closeEye);
                    Logs.i(TAG, "closeEye眼皮差值：" + eyesDegree);
                    Logs.i(TAG, "closeEye和：" + (eyesDegree + closeEye));
                    // The checked value is the summed eyelid degrees plus the eye degree, and the
                    // eye degree alone is the second value compared with YmaxCheck. The cached
                    // frame is the one with the widest-open eyes seen so far in this action.
                    checkDualSwing(eyesDegree + closeEye, faceConfig.getCloseEyeDegree(), closeEye, "CloseEye") ;
                }else{
                    Logs.e(TAG, "点头角度大 noded:" + nodded);
                    stableCount = 0;
                    lastActionTime = System.currentTimeMillis();
                    notifyAction(21);
                }
            }else{
                Logs.e(TAG, "转头角度大 turened:" + turned);
                stableCount = 0;
                lastActionTime = System.currentTimeMillis();
                notifyAction(21);
            }
        }
    }
    /**
     * Values below -2 are ignored, so they neither widen nor restart the window.
     */
    private void checkYawLeft(int left) {
        //头部偏转规则
        if (left >= -2) {
            checkSwing(left, faceConfig.getTurnLeftDegree(), "YawLeft") ;
        }
    }
    /**检测指定的过程动作*/
    private void checkAction() {
        // Both distance counters are zeroed on every in-range frame, so a far or near prompt needs
        // three such frames with no in-range frame between them. The current action's prompt is
        // requested on each in-range frame but reaches the callback only once per counter reset.
        // Actions without a case here get only the prompt.
        tooCloseCount = 0;
        tooFarCount = 0 ;
        if (faceConfig.isCheckLive()) {
            notifyAction(currentAction);
            switch (currentAction) {
                case 2:
                    checkOpenMouth();
                    break;
                case 3:
                    checkYawLeft(faceAttr.getTurnedDegree());
                    break;
                case 4:
                    checkYawRight(faceAttr.getTurnedDegree());
                    break;
                case 6:
                    checkNodDown(faceAttr.getHeadPosition());
                    break;
                case 5:
                    checkNodUp(faceAttr.getHeadPosition());
                    break;
                case 1:
                    checkEyeClose();
                    break;
                case 7:
                    checkYaw();
                    break;
                case 8:
                    checkNod();
                    break;
                case 11:
                    checkStillFace();
                    break;
                default:
                    break;
            }
        }else{
            //不检测活体，直接采集图片
            notifyAction(-2);
            collectFrame(rgbBuffer);
        }

    }
    /**
     * Values above 2 are ignored, mirroring checkYawLeft.
     */
    private void checkYawRight(int right) {
        //头部偏转规则
        if (right <= 2) {
            checkSwing(right, faceConfig.getTurnRightDegree(), "YawRight") ;
        }
    }
    /**
     * Returns the engine's face count for rgbBuffer; s and s2 are read at the same moment, so both
     * logged times cover the same span.
     */
    private int runDetect() {
        long s = System.currentTimeMillis();
        long s2 = System.currentTimeMillis();
        int faceCount = duck.SsMobiFrame(rgbBuffer, 0, SsDuck.ENV_SET);
        Logs.d(TAG,"faceCount=" + faceCount) ;
        long e1 = System.currentTimeMillis();
        Logs.e(TAG, "SsMobiFrame接口: " + faceCount + " 花费时间" + (e1 - s2) + "ms");
        Logs.d(TAG, "单帧时间: " + (e1 - s) + "ms");
        return faceCount ;
    }
    /**
     * result is set on every face frame, and finishCheck needs it. Within 600 ms of a prompt or a
     * completed action, the frame is skipped. Example with a maximum of 100: three frames at 120
     * give the near prompt on the third. tooCloseCount stays at 3, so after the hold-off any
     * further too-close frame prompts at once until an in-range frame clears the count.
     */
    private void checkDistance() {
        result = new Result("FIND_FACE", null);
        int faceNearDegree = faceConfig.getDistanceEyesMax() ;
        int faceFarDegree = faceConfig.getDistanceEyesMin() ;
        double distanceEyes = eyeDistance();
        if (lastActionTime != -1 && (System.currentTimeMillis() - lastActionTime) < 600) {
            return;
        }
        lastActionTime = -1;
        Logs.i(TAG, "distanceEyes=" + distanceEyes);
        int[] rect = faceAttr.getFaceRect() ;
        if (distanceEyes > faceNearDegree) {
            tooCloseCount ++ ;
            if(tooCloseCount >= 3) {
                final  int action = 10 ;
                stableCount = 0;
                lastActionTime = System.currentTimeMillis();
                notifyAction(action);
            }
            //太近
            log("过近...");
            log("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        } else if (distanceEyes < faceFarDegree) {
            tooFarCount ++ ;
            if(tooFarCount >= 3) {
                final  int action = 9 ;
                stableCount = 0;
                lastActionTime = System.currentTimeMillis();
                notifyAction(action);
            }
            log("过远...");
            log("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        } else {
            checkAction();
        }
    }
    /**
     * 静止正脸检测，满足条件时采集图片
     *
     * */
    private void checkStillFace() {
        // stillFaceElapsedMs is zeroed on each frame without a usable face, so the 600 ms delay
        // restarts whenever the face is lost. The frame needs closeEye 0, a turn strictly between
        // -6 and 14, a nod strictly between -12 and 12, and confidence above the threshold.
        // Failing frames leave stableCount alone, so any two qualifying frames complete the step,
        // and a fresh copy of the live buffer is stored.
        stillFaceElapsedMs += frameCostMs;
        if (stillFaceElapsedMs >= 600) {
            int closeEye = faceAttr.getEyeDegree() ;
            int mouthDegree = faceAttr.getMouthDegree() ;
            int turnedDegree = faceAttr.getTurnedDegree() ;
            int nodDegree = faceAttr.getNodDegree() ;
            int confidence = faceAttr.getConfidence() ;
            Logs.d(TAG, "confidence=" + confidence);
            Logs.d(TAG, "closeEye当前值======" + closeEye);
            Logs.d(TAG, "mouthDegree当前值======" + mouthDegree);
            Logs.d(TAG, "turnedDegree当前值======" + turnedDegree);
            Logs.d(TAG, "nodDegree当前值======" + nodDegree);
            Logs.i(TAG, "default confidence:" + faceConfig.getConfidence());
            if (closeEye == 0 && (turnedDegree < 14 && turnedDegree > -6) && (nodDegree < 12 && nodDegree > -12) &&confidence > faceConfig.getConfidence()) {
                stableCount++;
                if (stableCount >= 2) {
                    stableCount = 0;
                    byte[] data = new byte[rgbBuffer.length];
                    System.arraycopy(rgbBuffer, 0, data, 0, rgbBuffer.length);
                    capturedFrames.add(data);
                    nextAction();
                }
            }
        }
    }
    /**
     * 双眼瞳孔间距离
     *
     * */
    private double eyeDistance() {
        // Landmarks are stored as x, y pairs, so point n is at 2n and 2n + 1. disx already holds
        // dx squared and disy holds dy, so the root is of dy² + dx². Example: point 52 at (100,
        // 200) and point 55 at (160, 208) give 3600 + 64, about 60.5.
        int[] Pts = faceAttr.getFacePoints();
        int disx = (Pts[52 * 2] - Pts[55 * 2]) * (Pts[52 * 2] - Pts[55 * 2]);
        int disy = Pts[52 * 2 + 1] - Pts[55 * 2 + 1];
        return Math.sqrt((Pts[52 * 2 + 1] - Pts[55 * 2 + 1]) * disy + disx);
    }
    /**
     * 人脸姿态检测
     *
     * */
    private boolean checkFaceQuality() {
        // Seven engine checks, each on one attribute array; the && chain stops at the first
        // failure, so the remaining arrays are not passed for that frame.
        if (verifyFaceIso(1, faceAttr.getFaceRect())
                && verifyFaceIso(4,faceAttr.getFaceIdArray())
                && (verifyFaceIso(10006,faceAttr.getFacePoints()))
                && (verifyFaceIso(10,faceAttr.getEyeArrayDegree()))
                && (verifyFaceIso(6,faceAttr.getEyesArrayDegree()))
                && (verifyFaceIso(8,faceAttr.getMouthArrayDegree()))
                && (verifyFaceIso(0,faceAttr.getHeadPosition()))) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Clears the list the constructor filled and refills it from config. An empty list sets both
     * finish flags, so the first face frame ends the check with nothing stored. Activation mode 1
     * forces eye closing as the current action, while the list still begins with its configured
     * first entry, which nextAction removes on success.
     */
    private void initActions() {

        actionList.clear();
        actionList.addAll(faceConfig.getCheckActionList()) ;
        //校验是否为空
        if (faceConfig.getCheckActionList().isEmpty()) {
            cacheFinished = true;
            actionsFinished = true ;
        }else{
            //赋值第一个动作
            currentAction = actionList.get(0);
        }
        //激活状态为1时指定为眨眼方式
        if(faceConfig.getActived() == 1){
            currentAction = 1 ;
        }
    }
    /**
     * Zeroes the action, done and still-face counters but leaves the far, near and angle counters
     * as they are.
     */
    private void resetCounters() {
        //归零，准备后面的动作检测
        closeEyeSent = 0 ;
        yawLeftSent = 0 ;
        yawRightSent = 0 ;
        openMouthSent = 0 ;
        shakeNodSent = 0 ;
        nodUpSent = 0 ;
        nodDownSent = 0 ;
        yawShakeSent = 0 ;
        defaultSent = 0 ;
        headSent = 0 ;
    }
    /**
     * Drops the finished action and reports whether none remain; an empty list just reports true.
     */
    private boolean removeFirstAction() {
        if (!actionList.isEmpty()) {
            actionList.remove(0);
        }
        return actionList.isEmpty();
    }
    /**
     * Horizontal steadiness of landmark 69 guards against turning while nodding. For the cached
     * frame, the first frame with an absolute nod of at most 3 replaces any worse one, and among
     * such frames the more open eyes win. Otherwise any frame at least as level as the best
     * replaces it. Success is measured against the nod-up degree.
     */
    private void checkNod() {
        int eyeDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree() ;
        int turnedDegree = faceAttr.getTurnedDegree() ;
        int nodDegree = faceAttr.getNodDegree() ;
        int[] rect = faceAttr.getFaceRect() ;
        int confidence = faceAttr.getConfidence() ;
        int mouthDegree = faceAttr.getMouthDegree() ;
        log("正在检测动作：8 eye:" + eyeDegree + " turn:" + turnedDegree + " nod:" + nodDegree + " clear:" + confidence);
        log("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        //左右转头检测
        if (!isStable(faceAttr.getFacePoints()[69 * 2])) {
            Logs.w("NOD", "请不要左右转头");
            log("请不要左右转头");
            stableCount = 0 ;
        }else{
            int absNod = Math.abs(nodDegree) ;
            if (absNod <= 3 && bestNod <= 3) {
                if (eyeDegree > bestEyeDegree) {
                    cacheFrame();
                    bestNod = absNod ;
                    bestEyeDegree = eyeDegree;
                }
            } else if (absNod <= 3 && bestNod > 3) {
                cacheFrame();
                bestNod = absNod ;
                bestEyeDegree = eyeDegree;
            } else if (absNod < bestNod || absNod == bestNod) {
                cacheFrame();
                bestNod = absNod ;
                bestEyeDegree = eyeDegree;
            }
            checkSwing(faceAttr.getNodDegree(), faceConfig.getNodUpDegree(), "Nod") ;
        }
    }
    /**计时器线程*/
    private final class CountdownThread extends Thread {
        /**
         * Read before and after each one-second sleep, so a cancelled thread sends nothing more
         * and leaves its loop.
         */
        private boolean cancelled = false ;

        public void cancel(){
            cancelled = true ;
        }
        /**
         * Sends the starting count outside the lock, then counts down inside it. Example with 10
         * s: messages carry 10, then 9 down to 0 about once a second, and the eleventh sleep
         * brings the count to -1. That last message becomes 13 if a face was seen in the previous
         * 500 ms or 12 otherwise, the log is saved, and the loop ends.
         */
        @Override
        public void run() {
            super.run();
            if(uiHandler != null){
                //发送倒计时消息
                final Message rMsg = uiHandler.obtainMessage() ;
                rMsg.what = 14 ;
                rMsg.arg1 = timeoutCountdown ;
                rMsg.arg2 = timeoutTotal ;
                uiHandler.sendMessage(rMsg) ;
                synchronized (lock){
                    while (timeoutCountdown >= 0){
                        Logs.e(TAG, "TimerActionAsyncTask... "+cancelled);
                        if(!cancelled){
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Logs.e(TAG, "InterruptedException");
                                e.printStackTrace();
                            }catch (Exception e1){
                                Logs.e(TAG, "Exception");
                                e1.printStackTrace();
                            }
                            if(!cancelled){
                                Message msg = uiHandler.obtainMessage() ;
                                msg.what = 14;
                                msg.arg1 = -- timeoutCountdown ;
                                msg.arg2 = timeoutTotal ;
                                if(timeoutCountdown <= -1){
                                    //超时，未检测成功
                                    if(System.currentTimeMillis() - faceDetectedTime < 500){
                                        msg.what = 13 ;
                                        log("超时，未配合动作");
                                    }else{
                                        msg.what = 12 ;
                                        log("超时，未检测到人脸");
                                    }
                                    saveLog() ;
                                }

                                uiHandler.sendMessage(msg);
                            }else {
                                Logs.d(TAG, "timerActionCancel停止超时检测");
                                break;
                            }
                        }else {
                            Logs.d(TAG, "timerActionCancel停止超时检测");
                            break ;
                        }
                    }
                }
            }else{
                Logs.e(TAG, "fragment.getHandler()为空");
            }
        }
    }

    /**
     * Uses the same steadiness, confidence and pose gates as eye closing, but without the 600 ms
     * delay. A frame is cached when the eyes are more open and the mouth more closed than the best
     * so far, or when the eyes are more open and the mouth is below 15. Success needs the mouth
     * degree's range to exceed the open-mouth threshold.
     */
    private void checkOpenMouth() {
        int eyesDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree() ;
        int closeEye = faceAttr.getEyeDegree() ;
        int turnedDegree = faceAttr.getTurnedDegree() ;
        int noded = faceAttr.getNodDegree() ;
        int mouthDegree = faceAttr.getMouthDegree() ;
        int confidence = faceAttr.getConfidence() ;
        int[] rect = faceAttr.getFaceRect() ;
        log("正在检测动作：2 -----------------");
        log("eye:" + eyesDegree + " mou:" + mouthDegree + " turn:" + turnedDegree + " nod:" + noded + " clear:" + confidence);
        log("face rect x:" +rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        Logs.i(TAG,"face rect x:" +rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        Logs.i(TAG, "置信度：" + confidence + " nod:" + noded);
        if (!isStableXY(faceAttr.getFacePoints()[69 * 2], faceAttr.getFacePoints()[69 * 2 + 1])) {
            log("晃动... x方差：" + xVariance + " y方差：" + yVariance);
            stableCount = 0;
        } else if (confidence < faceConfig.getConfidence()) {
            unconfidentCount ++ ;
            Logs.e(TAG, "置信度:" + confidence);
            if(unconfidentCount > 10) {
                Message msg = Message.obtain(uiHandler, 11);
                msg.sendToTarget();
            }
        } else if (turnedDegree > -7 && turnedDegree < 7) {
            if (noded >= -15 && noded < 7) {

                    Logs.i(TAG, "openMouth eyeDegress:" + eyesDegree);

                if (eyesDegree > bestEyeDegree && mouthDegree < bestMouthDegree) {
                    Logs.i(TAG, "抓怕 eyesDegree:" + eyesDegree);
                    Logs.i(TAG, "抓怕 mouthDegree:" + mouthDegree);
                    cacheFrame();
                    bestEyeDegree = eyesDegree;
                    bestMouthDegree = mouthDegree;
                } else if (eyesDegree > bestEyeDegree && mouthDegree < 15) {
                    Logs.i(TAG, "抓怕 eyesDegree:" + eyesDegree);
                    Logs.i(TAG, "抓怕 mouthDegree:" + mouthDegree);
                    cacheFrame();
                    bestEyeDegree = eyesDegree;
                    bestMouthDegree = mouthDegree;
                }
                checkSwing(mouthDegree, faceConfig.getOpenMouthDegree(), "OpenMouth") ;
            } else {
                Logs.e(TAG, "点头角度大 noded:" + noded);
                stableCount = 0;
                lastActionTime = System.currentTimeMillis() ;
                notifyAction(21);
            }
        } else {
            Logs.e(TAG, "转头角度大 turened:" + turnedDegree);
            stableCount = 0;
            lastActionTime = System.currentTimeMillis() ;
            notifyAction(21);
        }
    }
    /**
     * Values below -2 are ignored, mirroring checkNodDown.
     */
    private void checkNodUp(int[] heads) {
        int value = heads[1];
        //头部偏转规则
        if (value >= -2) {
            checkSwing(value, faceConfig.getNodUpDegree(), "NodUp") ;
        }
    }
    /**
     * Also zeroes the angle counter, so the angle prompt can fire again after an action prompt.
     */
    private void resetFarNearCounters() {
        nearSent = 0 ;
        farSent = 0 ;
        angleSent = 0 ;
    }
    /**
     * Writes the whole log buffer to a fixed path under the external storage root, only while
     * logging is enabled.
     */
    private void saveLog() {
        if (faceConfig.isLog()) {
            FileUtils.writeFile(Environment.getExternalStorageDirectory().getPath() + File.separator +
                    "MeldaVik_Face_Live" + File.separator + "ECFaceLOG.txt", logBuffer.toString());
        }
    }
    /**
     * Message 2 goes out on every face frame. Once result is set and both finish flags are true,
     * checkDone makes handleMessage drop all later frames, even when nothing was stored and the
     * method returns early.
     */
    private void finishCheck() {
        if(uiHandler != null) {
            Message msg = Message.obtain(uiHandler, 2);
            msg.sendToTarget();
        }
        if (result != null && actionsFinished && cacheFinished) {
            checkDone = true ;
            notifyAction(100) ;
            stopTimer() ;
            if(capturedFrames.size() <= 0){
                Logs.e(TAG, "采集图片数据失败");
                return ;
            }
            int jpgLen = 0 ;
            int width = faceConfig.getImgWidth();
            int height = faceConfig.getImgHeight();
            //防止黑边，小于就取actually
            width = (frameSize[0] < width ? frameSize[0] : width);
            height = (frameSize[1] < height ? frameSize[1] : height);

            int imageLen = width * height * 3 ;
            byte[] jpgBuf = new byte[imageLen];
            byte[] cropImg = new byte[imageLen];
            int[] rect ;
            int[] size;
            List<byte[]> imgList = new ArrayList<>();
            long s = System.currentTimeMillis();
            //抠图
            for (int k = 0; k < capturedFrames.size(); k++) {
                if(capturedFrames.get(k) == null)continue ;

                // The crop is centered: for a 480x640 frame and a 480x480 crop, x = 240 − 240 = 0
                // and y = 320 − 240 = 80.
                rect = new int[]{frameSize[0] / 2 - width / 2,frameSize[1] / 2 - height / 2,width,height};
                if(rect[1] < 0)rect[1] = 0 ;

                duck.CropImg(cropImg,rect,capturedFrames.get(k),frameSize[0],frameSize[1],0, SsDuck.ENV_SET);
                size = new int[]{width,height};
                // Swaps the crop to RGB in place before JPEG encoding; only jpgLen bytes are
                // copied out, because jpgBuf is reused for every frame.
                ImageNdk.BGR24ToRGB24(cropImg);
                jpgLen = duck.RgbToJpg(cropImg, size[0], size[1], jpgBuf,0,faceConfig.getImgCompress());
                byte[] data = new byte[jpgLen];
                System.arraycopy(jpgBuf,0,data,0,jpgLen);
                imgList.add(data) ;
            }
            long end = System.currentTimeMillis();
            Logs.d(TAG, "转化图像花费时间 " + (end - s) + " ms");

            // Message 8 carries the list of JPEG byte arrays, in the order the frames were stored.
            Message msg = Message.obtain(uiHandler,8, imgList);
            msg.sendToTarget();
            //释放资源
            stableCount = 0 ;
            actionsFinished = false;
            cacheFinished = false;
            log("活体检测完成！");
            saveLog() ;
            if (capturedFrames != null) {
                capturedFrames.clear();
                capturedFrames = null;
            }
            result = null;
        }
    }
    /**下一个动作*/
    private void nextAction() {
        // Clears the prompt counters and the best-frame state, then calls notifyTake, whose
        // lastActionTime starts the 600 ms distance hold-off. It advances the list and restarts
        // the countdown, which does nothing new once both finish flags are set.
        resetCounters();
        cachedFrame = null;
        bestEyeDegree = 0;
        bestMouthDegree = 100;
        notifyTake();
        //如果动作列表为空时，结束动作链
        if (removeFirstAction()) {
            cacheFinished = true ;
            actionsFinished = true ;
        } else {
            currentAction = actionList.get(0);
        }
        startTimer();
    }
    /**
     * Synchronized with stopTimer. It cancels any running thread, which sets the count to -1, and
     * starts a new thread while work remains. After the first face, activation modes 0, 1 and 2
     * all reload the count from the config timeout; before that, the count keeps its current
     * value.
     */
    private synchronized void startTimer() {
        stopTimer();

        if (!actionsFinished || !cacheFinished) {
            if(faceFound){
                Logs.d(TAG, "onTimerAction开始计时！");
                faceConfig.getAction() ;
                int actived = faceConfig.getActived() ;
                int time = (int) faceConfig.getTimeoutS() ;
                if (actived == 0 || actived == 1) {
                    timeoutCountdown = time ;
                    timeoutTotal = time ;
                } else if (actived == 2) {
                    timeoutCountdown = time ;
                    timeoutTotal = timeoutCountdown ;
                }
            }
            timerThread = new CountdownThread() ;
            timerThread.start() ;
        }
    }

    /**
     * 停止计时器
     * */
    private synchronized void stopTimer() {
        // Setting the count to -1 also ends the loop condition for a thread that is between
        // checks.
        if(timerThread != null){
            timerThread.cancel();
            timeoutCountdown = -1;
            timerThread = null ;
        }
    }
    /**
     * Vertical steadiness of landmark 69 guards against nodding while turning. The cached frame
     * prefers an absolute turn of at most 3 with the most open eyes, otherwise the smallest turn,
     * with more open eyes breaking ties. Success is measured against the turn-left degree.
     */
    private void checkYaw() {

        int eyeDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree() ;
        int turned = faceAttr.getTurnedDegree() ;
        int noded = faceAttr.getNodDegree() ;
        int[] rect = faceAttr.getFaceRect() ;
        int confidence = faceAttr.getConfidence() ;
        int mouthDegree = faceAttr.getMouthDegree() ;
        log("正在检测动作：7 eye:" + eyeDegree + " turn:" + turned + " nod:" + noded + " clear:" + confidence);
        log("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        //上下点头检测
        if (!isStable(faceAttr.getFacePoints()[69 * 2 + 1])) {
            Logs.w("YAW", "请不要上下点头");
            log("请不要上下点头");
            stableCount = 0;
        }else{
            int absTurn = Math.abs(turned) ;
            if (absTurn <= 3 && bestYaw <= 3) {
                if (eyeDegree > bestEyeDegree) {
                    cacheFrame();
                    bestYaw = absTurn ;
                    bestEyeDegree = eyeDegree;
                    Logs.i(TAG, "cache turn:" + absTurn + " eye:" + eyeDegree);
                }
            } else if (absTurn <= 3 && bestYaw > 3) {
                cacheFrame();
                bestYaw = absTurn ;
                bestEyeDegree = eyeDegree;
                Logs.i(TAG, "cache turn:" + absTurn + " eye:" + eyeDegree);
            } else if (absTurn < bestYaw) {
                cacheFrame();
                bestYaw = absTurn ;
                bestEyeDegree = eyeDegree;
                Logs.i(TAG, "cache turn:" + absTurn + " eye:" + eyeDegree);
            } else if (absTurn == bestYaw && eyeDegree > bestEyeDegree) {
                cacheFrame();
                bestYaw = absTurn ;
                bestEyeDegree = eyeDegree;
                Logs.i(TAG, "cache turn:" + absTurn + " eye:" + eyeDegree);
            }
            checkSwing(faceAttr.getTurnedDegree(), faceConfig.getTurnLeftDegree(), "Yaw") ;
        }

    }
    /**
     * Runs on this handler's looper thread. What 0 is a frame with width in arg1 and height in
     * arg2, 1 quits and 9 restarts the countdown. Once running is false or the check is done,
     * frames are dropped.
     */
    @Override
    public void handleMessage(Message message) {

        if(!running){
            Logs.e(TAG, "消息队列已经关闭");
            return;
        }

        switch (message.what) {
            case 0: // 相机帧数据
                if (checkDone) {
                    Logs.d(TAG, "检活完毕");
                    return ;
                }
                final byte[] frameData = (byte[]) message.obj;
                onFrame(frameData, message.arg1, message.arg2);
                break;
            case 1: // 退出
                running = false;
                // Looper.quit drops messages still queued; the running flag covers any call that
                // still arrives.
                Looper.myLooper().quit();
                stopTimer() ;
                break;
            case 9: // 开始计时
                startTimer() ;
                break ;
            default:
                break;
        }
    }
    /**
     * A null frame sends message 3 to the UI handler after 10 ms. The first usable face restarts
     * the countdown from the config timeout. Each face frame then runs the distance gate and the
     * finish check, and only afterwards refreshes the time stamps that resetIfTimedOut reads.
     */
    private void onFrame(byte[] frameData, int width, int height) {

        if(frameData == null){
            Logs.e(TAG,"数据data为空");
            if(uiHandler != null) {
                final Message msg = Message.obtain(uiHandler, 3);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendMessage(msg);
                    }
                }, 10);
            }
            return;
        }else{
            Logs.i(TAG, "yuv length:" + frameData.length);
        }

        if (detectFace(frameData, width, height)) {
            log("人脸进入，检测到人脸！");
            if (!faceFound) {
                faceFound = true;
                startTimer() ;
            }
            //检测距离
            checkDistance();
            finishCheck();
            faceDetectedTime = System.currentTimeMillis() ;
            lastResetTime = faceDetectedTime ;
        } else {
            Logs.d(TAG,"正在找脸！");
            log("人脸离开，或未检测到人脸！");
            stillFaceElapsedMs = 0 ;
            //无帧数据返回时，当未检测到人脸，执行超时检测
            resetIfTimedOut(faceFound);
            if(uiHandler != null) {
                final Message msg = Message.obtain(uiHandler, 3);
                msg.sendToTarget();
            }
        }
    }
    /**通知SDK外部业务活体动作完成结果*/
    private void notifyLiving(final int action) {

        // Posts onLiving to the UI handler's thread, and only when both the callback and the
        // handler exist.
        if (faceCallback != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    faceCallback.onLiving(action);
                }
            });
        }
    }
}
