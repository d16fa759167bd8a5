/*
 * The getters hand out the arrays themselves, not copies, so whatever writes into them changes
 * what every later getter returns. The scalar getters read fixed slots of those same arrays. Until
 * something fills them, every value reads as 0.
 */
package com.meltavik.face;

/**
 * 人脸属性：SsDuck.SsMobiIsoGo按属性类别填入下面的数组，每次取到的都是同一个数组，
 * 整型属性从这些数组读出
 */
public class FaceAttr {
    /** 类别1：人脸框 x, y, w, h，以及检测置信度 */
    private final int[] faceRect = new int[5];
    /** 类别4：人脸编号 */
    private final int[] faceIdArray = new int[1];
    /** 类别10006：70个关键点，依次为 x, y */
    private final int[] facePoints = new int[140];
    /** 类别10：闭眼程度 */
    private final int[] eyeArrayDegree = new int[1];
    /** 类别6：左眼、右眼张开程度 */
    private final int[] eyesArrayDegree = new int[2];
    /** 类别8：张嘴程度 */
    private final int[] mouthArrayDegree = new int[1];
    /** 类别0：左右转头角度、点头角度 */
    private final int[] headPosition = new int[2];

    /**
     * Callers get the live array, so writing into it changes this object.
     */
    public int[] getFaceRect() {
        return faceRect;
    }

    public int[] getFaceIdArray() {
        return faceIdArray;
    }

    public int[] getFacePoints() {
        return facePoints;
    }

    public int[] getEyeArrayDegree() {
        return eyeArrayDegree;
    }

    public int[] getEyesArrayDegree() {
        return eyesArrayDegree;
    }

    public int[] getMouthArrayDegree() {
        return mouthArrayDegree;
    }

    public int[] getHeadPosition() {
        return headPosition;
    }

    public int getConfidence() {
        // Slot 4 comes after x, y, w and h in slots 0 to 3.
        return faceRect[4];
    }

    public int getEyeDegree() {
        return eyeArrayDegree[0];
    }

    public int getLeftEyeDegree() {
        return eyesArrayDegree[0];
    }

    public int getRightEyeDegree() {
        return eyesArrayDegree[1];
    }

    public int getMouthDegree() {
        return mouthArrayDegree[0];
    }

    public int getTurnedDegree() {
        return headPosition[0];
    }

    public int getNodDegree() {
        return headPosition[1];
    }
}
