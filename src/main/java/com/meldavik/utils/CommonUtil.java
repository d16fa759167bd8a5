/*
 * Reads a face-capture configuration from an XML string into a CameraFaceConfig, checking each
 * element's text and leaving a readable reason in sMessage on the first failure. It then builds
 * the randomized sequence of liveness actions, and separately packs a list of face images into one
 * Base64 string. parseParamsXml must run first: it clears the three static lists and walks the XML
 * so that checkParams can fill the config and split actionOrder into fixed positions and "*"
 * slots. It then checks actionOrder against actionList and calls randomArr, which reads those same
 * lists to place actions and turns them into integers with transformation. Because the lists are
 * static, randomArr always works from the most recent parse.
 */
package com.meldavik.utils;

import android.hardware.Camera;
import android.util.Base64;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Reason for the most recent validation failure; every false return from checkParams and
     * parseParamsXml sets it first, while a successful parse leaves any earlier value in place.
     */
    public static String sMessage;
    /**
     * Pool of actionList characters that may fill "*" slots in actionOrder; parseParamsXml fills
     * it, and randomArr shuffles it and takes its first entries.
     */
    private static ArrayList<String> actionConfigs = new ArrayList<>();
    /**
     * Literal actions from actionOrder, each with its zero-based position there, appended by
     * checkParams in reading order.
     */
    private static ArrayList<Express> expresses = new ArrayList<>();
    /**
     * Positions in actionOrder that hold "*"; randomArr fills the i-th of them from the i-th entry
     * of the shuffled pool.
     */
    private static ArrayList<Cipher> ciphers = new ArrayList<>();

    /**
     * Handles one start tag: when nodeName matches a known parameter it reads the element text
     * with nextText, which leaves the parser on the matching end tag, checks the range and stores
     * the value in config. Unknown names, such as the root element, fall through and return true.
     * Non-numeric text for a numeric parameter raises NumberFormatException, caught at the end, so
     * <timeOut>ten</timeOut> returns false.
     */
    private static boolean checkParams(XmlPullParser xmlPullParser, String nodeName, CameraFaceConfig config)
            throws IOException, XmlPullParserException {
        int pmin = 0;
        int pmax = 0;
        try {

            if ("imgWidth".equals(nodeName)){
                int imgWidth = Integer.valueOf(xmlPullParser.nextText());
                // Only a lower bound of 200 is enforced for width and height; there is no upper
                // limit.
                if (imgWidth < 200) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                } else {
                    config.setImgWidth(imgWidth);
                }
            }
            if ("imgHeight".equals(nodeName)){
                int imgHeight = Integer.valueOf(xmlPullParser.nextText());
                if (imgHeight < 200) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }else{
                    config.setImgHeight(imgHeight);
                }
            }

            if ("imgCompress".equals(nodeName)){
                int imgCompress = Integer.valueOf(xmlPullParser.nextText());
                // Compression is accepted from 0 to 100 inclusive.
                if (imgCompress < 0 || imgCompress > 100) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }else
                    config.setImgCompress(imgCompress);
            }

            if ("pupilDistMin".equals(nodeName)) {
                int min = Integer.valueOf(xmlPullParser.nextText());
                // Pupil distances must be positive here; the comparison of max against min on the
                // stored config happens in parseParamsXml after all elements are read.
                if (min <= 0) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                } else {
                    pmin = min;
                    config.setDistanceEyesMin(min);
                }
            }
            if ("pupilDistMax".equals(nodeName)) {
                int max = Integer.valueOf(xmlPullParser.nextText());
                if (max <= 0) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                } else {
                    pmax = max;
                    config.setDistanceEyesMax(max);
                }
            }
            if ("isActived".equals(nodeName)) {
                int param = Integer.valueOf(xmlPullParser.nextText());
                // 0 also switches off the live check besides storing the value; 1 and 2 only store
                // it.
                if (param == 0 || param == 1 || param == 2) {
                    if (param == 0) {
                        config.setIsCheckLive(false);
                    }
                    config.setActived(param);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }
            if ("timeOut".equals(nodeName)){
                int param = Integer.valueOf(xmlPullParser.nextText());
                // Accepted timeout range is 5 to 120 inclusive, so 4 or 121 fails.
                if (param >= 5 && param <=120) {
                    config.setTimeoutS(param);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("isAudio".equals(nodeName)) {
                int param = Integer.valueOf(xmlPullParser.nextText());
                // 1 turns audio on and 0 turns it off.
                if (param == 0 || param == 1) {
                    config.setAudio(param == 1);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("deviceIdx".equals(nodeName)) {
                int param = Integer.valueOf(xmlPullParser.nextText());
                if (param == 0 || param == 1) {
                    // 0 selects the back camera and 1 the front one, stored as the
                    // Camera.CameraInfo facing constants.
                    config.setCameraId(param == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("definitionAsk".equals(nodeName)) {
                int definitionAsk = Integer.valueOf(xmlPullParser.nextText());
                if (definitionAsk >= 0 && definitionAsk <=100) {
                    config.setDefinitionAsk(definitionAsk);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("cryptType".equals(nodeName)) {
                int param = Integer.valueOf(xmlPullParser.nextText());
                // 1 enables encryption and 0 disables it.
                if (param == 0 || param == 1) {
                    config.setEncrypt(param != 0);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            // The key must be 1 to 20 characters long; a 21-character key fails.
            if ("cryptKey".equals(nodeName)){
                String param = xmlPullParser.nextText();
                if (param == null){
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
                if(param.equals("")){
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
                if(param.length() > 20){
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
                config.setEncryptKey(param);
            }

            if ("interfaceType".equals(nodeName)) {
                int param = Integer.valueOf(xmlPullParser.nextText());
                // Interface types 0 through 4 are accepted.
                if (param == 0 || param == 1 || param == 2 || param == 3 || param == 4 ) {
                    config.setInterfaceType(param);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("headLeft".equals(nodeName)) {
                // Math.abs runs before the range test, so the sign of the input is dropped and
                // only magnitudes 0 to 30 pass: "-25" is stored as 25, while "31" or "-31" fails.
                // The following head, eye and mouth angles follow the same rule.
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= -30 && param <= 30) {
                    config.setTurnLeftDegree(param);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }
            if ("headRight".equals(nodeName)) {
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= -30 && param <= 30){
                    config.setTurnRightDegree(param);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }
            if ("headLow".equals(nodeName)){
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= -30 && param <= 30) {
                    config.setNodDownDegree(param);
                } else {
                    sMessage = "headlow" + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("headHigh".equals(nodeName)) {
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= -30 && param <= 30){
                    config.setNodUpDegree(param);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("eyeDegree".equals(nodeName)) {
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= -30 && param <= 30){
                    config.setCloseEyeDegree(param);
                } else {
                    sMessage = "eye" + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("mouthDegree".equals(nodeName)){
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= -30 && param <= 30) {
                    config.setOpenMouthDegree(param);
                } else {
                    sMessage = "mouth" + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }
            if ("shakeDegree".equals(nodeName)) {
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                // After Math.abs the accepted magnitudes run from 0 to 1000, a much wider range
                // than the angle fields above.
                if (param >= -100 && param <= 1000){
                    config.setShakeDegree(param);
                } else {
                    sMessage = nodeName + " 参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("outType".equals(nodeName)){
                int param = Integer.valueOf(xmlPullParser.nextText());
                if (param == 0 || param == 1) {
                    // 0 stores single output as true and 1 stores it as false.
                    config.setSingle(param == 0);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("supportLow".equals(nodeName)) {
                int param = Integer.valueOf(xmlPullParser.nextText());
                // supportLow and version are validated here, but no config setter is called for
                // either.
                if (param == 0 || param == 1) {
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("version".equals(nodeName)){
                String param = xmlPullParser.nextText();
                if (param == null) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
                if (param.equals("")) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
                // The version text must be 1 to 10 characters long.
                if (param.length() > 10) {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("confidence".equals(nodeName)){
                int param = Math.abs(Integer.valueOf(xmlPullParser.nextText()));
                if (param >= 0 && param <= 100){
                    // The 0 to 100 input is stored multiplied by ten, so 85 becomes 850.
                    config.setConfidence(param * 10);
                } else {
                    sMessage = nodeName + "参数错误，请检查是否有非法参数或是参数越界";
                    return false;
                }
            }

            if ("isLog".equals(nodeName)){
                // Any number other than 1 turns logging off; text that is not a number still fails
                // through the NumberFormatException handler.
                if (Integer.valueOf(xmlPullParser.nextText()) == 1 ){
                    config.setLog(true);
                }else {
                    config.setLog(false);
                }
            }

            if ("actionList".equals(nodeName)){
                String actionList = xmlPullParser.nextText();
                if (actionList == null){
                    sMessage = nodeName + "参数错误 actionList == null，请检查是否有非法参数或是参数越界";
                    return false;
                }
                if(actionList.equals("")){
                    sMessage = nodeName + "参数错误  actionList == \"\"，请检查是否有非法参数或是参数越界";
                    return false;
                }
                // actionList is 1 to 10 characters, each one of 1 to 8 or A; repeated characters
                // are not rejected, so "1A1" passes.
                if (actionList.length() > 10){
                    sMessage = nodeName + "参数错误 length > 10，请检查是否有非法参数或是参数越界";
                    return false;
                }
                int pos = 0;
                // The string is walked one character at a time, each taken as a single-character
                // substring.
                while (pos < actionList.length()) {
                    int end = pos + 1;
                    String action = actionList.substring(pos, end);
                    if (
                        action.equals("1") || action.equals("2") || action.equals("3") ||
                                action.equals("4") || action.equals("5") || action.equals("6") ||
                                action.equals("7") || action.equals("8") || action.equals("A")
                        ){
                    }else{
                        sMessage = "actionList列表动作标示输入错误，请检查是否有非法参数或是参数越界";
                        return false;
                    }
                    pos = end;
                }
                config.setActionList(actionList);
            }
            if ("actionOrder".equals(nodeName)){
                String actionOrder = xmlPullParser.nextText();
                if (actionOrder == null){
                    sMessage = nodeName + "参数错误 actionOrder == null，请检查是否有非法参数或是参数越界";
                    return false;
                }
                if(actionOrder.equals("")){
                    sMessage = nodeName + "参数错误  actionOrder == \"\"，请检查是否有非法参数或是参数越界";
                    return false;
                }
                if (actionOrder.length() > 10){
                    sMessage = nodeName + "参数错误 length > 10，请检查是否有非法参数或是参数越界";
                    return false;
                }
                int pos = 0;
                while (pos < actionOrder.length()) {
                    int end = pos + 1;
                    String action = actionOrder.substring(pos, end);
                    // Each valid character is recorded with its index: "*" goes to ciphers,
                    // anything else to expresses. For "1*3*", expresses gets 1 at 0 and 3 at 2,
                    // and ciphers gets positions 1 and 3.
                    if (action.equals("1") || action.equals("2") || action.equals("3") ||
                            action.equals("4") || action.equals("5") || action.equals("6") ||
                            action.equals("7") || action.equals("8") || action.equals("A") ||
                            action.equals("*")
                        ){
                        // "*" marks a slot to be filled with a random action from actionList
                        Express express = new Express();
                        Cipher cipher = new Cipher();
                        if (action.equals("*")){
                            cipher.value  = action;
                            cipher.key = pos;
                            ciphers.add(cipher);
                        }else{
                            express.value = action;
                            express.key = pos;
                            expresses.add(express);
                        }
                    }else{
                        sMessage = "actionOrder列表动作序列输入错误"+"s="+action+"，请检查是否有非法参数或是参数越界";
                        return false;
                    }
                    pos = end;
                }
                config.setActionOrder(actionOrder);
            }

            if (pmin > 0 && pmax > 0) {
                if (pmax < pmin) {
                    sMessage = "pupilDistMax小于pupilDistMin" + "参数错误";
                    return false;
                }
            }

        } catch (NumberFormatException e) {
            // Any integer field parses with Integer.valueOf, so non-numeric text in any of them
            // ends here.
            sMessage = "参数格式NumberFormatException错误，请检查是否有非法参数或是参数越界";
            return false;
        }
        return true;
    }

    /**
     * 将faceList转换成base64
     *
     * @param faceList 图片数据列表
     * @return 如果出错，base64返回""
     */
    public static String encodeFaceListToBase64(List<byte[]> faceList) {

        int usedPicNum = faceList.size();

        String base64Image256 = "";
        // The capacity matches the exact output size: 8 bytes of header and count, then per image
        // 1 index byte, 4 length bytes and its data. Two images of 100 and 50 bytes give 2 + 8 + 8
        // + 150 = 168.
        int imageLengthTotal = usedPicNum + 8 + usedPicNum * 4;

        for (int i = 0; i < usedPicNum; i++) {
            imageLengthTotal += faceList.get(i).length;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream(imageLengthTotal);
        try {
            // Fixed four-byte header that starts every output.
            byte[] head256 = new byte[]{(byte) 0x9F, (byte) 0xB8, (byte) 0x32, (byte) 0xDE};
            os.write(head256);
            // The count takes four bytes, but only the last one is set, from the low 8 bits of
            // usedPicNum.
            byte[] imageTotalNum = new byte[]{0, 0, 0, (byte) usedPicNum};
            os.write(imageTotalNum);

            for (int i = 0; i < usedPicNum; i++) {

                // Each image is preceded by its 1-based index as one byte.
                os.write(new byte[]{(byte) ((i + 1) & 0xff)});
                //图片长度
                int len = faceList.get(i).length;
                // Length is written big-endian, so a 300-byte image gives 00 00 01 2C.
                byte imageLength[] = new byte[]{(byte) (len >> 24), (byte) (len >> 16),
                        (byte) (len >> 8), (byte) len};
                os.write(imageLength);
                os.write(faceList.get(i));
            }


            byte[] data = os.toByteArray();
            // NO_WRAP keeps the whole encoding on one line without line breaks.
            base64Image256 = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return base64Image256;
    }

    /**
     * 解析xml参数
     * @param xmlParams xml参数
     * @param cameraFaceConfig 解析结果写入的配置
     * @return 参数是否合法，出错时原因写入sMessage
     */
    public static boolean parseParamsXml(String xmlParams, CameraFaceConfig cameraFaceConfig) {
        // The null check comes before the lists are cleared, so a null config leaves the lists
        // from the previous call untouched.
        if (cameraFaceConfig == null) {
            sMessage = "CameraFaceConfig不能为null，请传入正确的值";
            return false;
        }
        // checkParams only appends to these lists, so clearing them here keeps entries from an
        // earlier parse out of this one.
        actionConfigs.clear();
        expresses.clear();
        ciphers.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();// 把xml字符串封装成pullparser
            xmlPullParser.setInput(new StringReader(xmlParams));
            int eventType = xmlPullParser.getEventType();// 获取第一个事件类型
            String nodeName = null;
            // Only START_TAG events go to checkParams; text and end tags are skipped here, and an
            // element read by nextText already sits on its end tag before next() moves on.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = xmlPullParser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (!checkParams(xmlPullParser, nodeName, cameraFaceConfig)){
                        return false;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            sMessage = "解析异常XmlPullParserException，请检查是否有非法参数或是参数越界";
            Logs.e(TAG, e.getMessage());
            return false;
        } catch (Exception e) {
            sMessage = "参数错误，请检查是否有非法参数或是参数越界";
            Logs.e(TAG, e.getMessage());
            return false;
        }
        // These checks read the config after parsing, so values already in the config count when
        // the XML leaves out pupilDistMin or pupilDistMax; both must be positive with max not
        // below min.
        if(cameraFaceConfig.getDistanceEyesMax() >= cameraFaceConfig.getDistanceEyesMin()) {
            if (cameraFaceConfig.getDistanceEyesMax() > 0 && cameraFaceConfig.getDistanceEyesMin() > 0) {
                String actionList = cameraFaceConfig.getActionList();
                String actionOrder = cameraFaceConfig.getActionOrder();

                // With "*" slots, the pool takes every actionList character that is not used as a
                // literal in actionOrder. For actionList "12345" and actionOrder "1*3*", the pool
                // is 2, 4, 5.
                if (ciphers.size() > 0){
                    if (expresses.size() > 0){
                        int actionList_len = actionList.length();
                        Logs.i(TAG, "actionList:"+actionList);
                        int pos = 0;
                        while (pos < actionList_len) {
                            int end = pos + 1;
                            String s = actionList.substring(pos, end);
                            boolean flag = false;
                            for (int i = 0; i < expresses.size(); i++) {
                                if (s.equals(expresses.get(i).value)) {
                                    flag = true;
                                }
                            }
                            if (!flag) {
                                actionConfigs.add(s);
                                Logs.i(TAG, "actionConfigs.add="+s);
                            }
                            pos = end;
                        }
                    }else{
                        // With no literals in actionOrder, every actionList character enters the
                        // pool.
                        int pos = 0;
                        while (pos < actionList.length()) {
                            int end = pos + 1;
                            String s = actionList.substring(pos, end);
                            actionConfigs.add(s);
                            pos = end;
                        }
                    }
                    // Each "*" slot needs its own pool entry: actionList "12" with actionOrder
                    // "1**" leaves only 2 in the pool for two slots and fails.
                    if (actionConfigs.size() < ciphers.size()){
                        sMessage = "actionList.length() < action 参数错误，请检查是否有非法参数或是参数越界";
                        return false;
                    }
                }else{
                    // Without "*" slots, this counts matching character pairs between actionOrder
                    // and actionList; zero means no ordered action appears in the list, as with
                    // order "A" and list "12".
                    int actionOrderNum = 0;
                    int pos = 0;
                    while (pos < actionOrder.length()) {
                        int end = pos + 1;
                        String s = actionOrder.substring(pos, end);

                        int pos_ = 0;
                        int actionList_len = actionList.length();
                        while (pos_ < actionList_len) {
                            int end_ = pos_ + 1;
                            String s_ = actionList.substring(pos_, end_);
                            if (s.equals(s_)) {
                                actionOrderNum++;
                            }
                            pos_ = end_;
                        }
                        pos = end;
                    }
                    if (actionOrderNum <= 0) {
                        sMessage = "actionOrder指定的检活动作不属于actionList列表中动作，参数错误，请检查是否有非法参数或是参数越界";
                        return false;
                    }
                }
                // listActions holds actionList split into single characters for the containsAll
                // check below.
                List<String> listActions = new ArrayList<>();
                int pos = 0;
                while (pos < actionList.length()) {
                    int end = pos + 1;
                    String s = actionList.substring(pos, end);
                    listActions.add(s);
                    pos = end;
                }
                List<String> orderLiterals = new ArrayList<>();
                for (int i = 0; i < expresses.size(); i++) {
                    orderLiterals.add(expresses.get(i).value);
                }
                // Every literal action in actionOrder must appear in actionList. The "*" entries
                // are kept out of orderLiterals, so they never cause a failure here.
                if (!listActions.containsAll(orderLiterals)){
                    sMessage = "actionOrder动作标识未在actionList中找到，请检查是否有非法参数或是参数越界";
                    return false;
                }else{
                    // randomArr builds an array as long as actionOrder, and each valid character
                    // of actionOrder was recorded in either expresses or ciphers, so it fills
                    // every slot.
                    cameraFaceConfig.setCheckActionList(randomArr(actionOrder.length()));
                    return true;
                }
            } else {
                sMessage = "pmax <= 0 || pmin <= 0参数错误，请检查是否有非法参数或是参数越界";
            }
        } else {
            sMessage = "pmax <= 0 || pmin <= 0参数错误，请检查是否有非法参数或是参数越界";
        }

        return false;
    }

    /**
     * Builds the final action codes for an actionOrder of length nLength_ from the lists left by
     * the last parseParamsXml: literal actions stay at their positions and each "*" slot takes the
     * next entry of the shuffled pool. For "1*3*" with pool 2, 4, 5 shuffled to 5, 2, 4, the
     * result is [1, 5, 3, 2].
     */
    public static ArrayList<Integer> randomArr(int nLength_){
        ArrayList<Integer> actionConfig = new ArrayList<>();
        // Shuffling the pool in place decides which candidates fill the slots; when there are more
        // candidates than slots, the trailing ones go unused.
        Collections.shuffle(actionConfigs);
        String[] arr = new String[nLength_];
        for (int i = 0; i < expresses.size(); i++) {
            Logs.e(TAG, "&&arr["+"expresses"+expresses.get(i).key+"]="+expresses.get(i).value);
            arr[expresses.get(i).key] = expresses.get(i).value;
        }
        for (int i = 0; i < ciphers.size(); i++) {
            Logs.e(TAG, "&&arr["+"ciphers"+ciphers.get(i).key+"]="+actionConfigs.get(i));
            // The i-th "*" position, in actionOrder order, takes the i-th shuffled pool entry, so
            // no single pool entry is used twice.
            arr[ciphers.get(i).key] = "" + actionConfigs.get(i);
        }
        // Each placed character is turned into its integer action code in position order.
        for (int i = 0; i < arr.length; i++) {
            Logs.i(TAG, "%%arr["+i+"]="+arr[i]);
            actionConfig.add(
                    transformation(arr[i])
            );
        }
        return actionConfig;
    }

    /**
     * Maps "1" through "8" to the same numbers and "A" to 11; any other string falls through the
     * switch and returns the default of 1.
     */
    private static Integer transformation(String action) {
        Integer ACTION = 1;
        switch (action) {
            case "1":
                ACTION = 1;
                break;
            case "2":
                ACTION = 2;
                break;
            case "3":
                ACTION = 3;
                break;
            case "4":
                ACTION = 4;
                break;
            case "5":
                ACTION = 5;
                break;
            case "6":
                ACTION = 6;
                break;
            case "7":
                ACTION = 7;
                break;
            case "8":
                ACTION = 8;
                break;
            case "A":
                ACTION = 11;
                break;
        }
        return ACTION;
    }
    /**
     * Literal action from actionOrder: value is its character and key its zero-based index there.
     */
    private static class Express{
        String value;
        int key;
    }
    /**
     * A "*" entry from actionOrder; key is the index randomArr fills, and value is always "*".
     */
    private static class Cipher{
        String value;
        int key;
    }
}
