/*
 * Plain data holder for a login response: identifiers, a status code, a result code and a nested
 * set of face-check thresholds, read and written through getters and setters with no validation.
 * Field names mirror the keys of the sample response in the class comment, including the
 * underscore in res_code.
 */
package com.android.lk.face.bean;

public class LoginBean {
    /**
     * loginId : 95
     * faceParam : {"id":22,"mouthDegree":15,"headLow":10,"headRight":8,"headLeft":8,"eyeDegree":20,"shakeDegree":10,"confidence":85,"headHigh":10}
     * loginStatus : 1
     * personId : 17238
     * res_code : 000
     */

    private String loginId;
    /**
     * Nested threshold object; it stays null until setFaceParam is called.
     */
    private FaceParamBean faceParam;
    /**
     * Numeric status; the sample response carries 1, and the field is 0 if never set.
     */
    private int loginStatus;
    /**
     * Held as an int, while loginId is a String, although both are numeric in the sample.
     */
    private int personId;
    /**
     * Kept as text, so a code such as 000 keeps its leading zeros, which an int would reduce to 0.
     */
    private String res_code;
    /**
     * Has no key in the sample response; it stays null unless set.
     */
    private String addPhoneNumber;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public FaceParamBean getFaceParam() {
        return faceParam;
    }

    public void setFaceParam(FaceParamBean faceParam) {
        this.faceParam = faceParam;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getRes_code() {
        return res_code;
    }

    public void setRes_code(String res_code) {
        this.res_code = res_code;
    }

    public String getAddPhoneNumber() {
        return addPhoneNumber;
    }

    public void setAddPhoneNumber(String addPhoneNumber) {
        this.addPhoneNumber = addPhoneNumber;
    }

    /**
     * Static nested, so it can be created without an outer LoginBean. Every field is an int and
     * stays 0 when never set; the sample gives confidence 85, eyeDegree 20, and headLeft and
     * headRight 8 each.
     */
    public static class FaceParamBean {
        /**
         * id : 22
         * mouthDegree : 15
         * headLow : 10
         * headRight : 8
         * headLeft : 8
         * eyeDegree : 20
         * shakeDegree : 10
         * confidence : 85
         * headHigh : 10
         */

        private int id;
        private int mouthDegree;
        private int headLow;
        private int headRight;
        private int headLeft;
        private int eyeDegree;
        private int shakeDegree;
        private int confidence;
        private int headHigh;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMouthDegree() {
            return mouthDegree;
        }

        public void setMouthDegree(int mouthDegree) {
            this.mouthDegree = mouthDegree;
        }

        public int getHeadLeft() {
            return headLeft;
        }

        public void setHeadLeft(int headLeft) {
            this.headLeft = headLeft;
        }

        public int getHeadLow() {
            return headLow;
        }

        public void setHeadLow(int headLow) {
            this.headLow = headLow;
        }

        public int getHeadRight() {
            return headRight;
        }

        public void setHeadRight(int headRight) {
            this.headRight = headRight;
        }

        public int getEyeDegree() {
            return eyeDegree;
        }

        public void setEyeDegree(int eyeDegree) {
            this.eyeDegree = eyeDegree;
        }

        public int getShakeDegree() {
            return shakeDegree;
        }

        public void setShakeDegree(int shakeDegree) {
            this.shakeDegree = shakeDegree;
        }

        public int getConfidence() {
            return confidence;
        }

        public void setConfidence(int confidence) {
            this.confidence = confidence;
        }

        public int getHeadHigh() {
            return headHigh;
        }

        public void setHeadHigh(int headHigh) {
            this.headHigh = headHigh;
        }
    }
}
