/*
 * Checks CommonUtil.parseParamsXml. xml() wraps fixed pupil distances and a given action list and
 * order in a param document, and inserts extra elements before them. One test repeats a random
 * parse to check how '*' slots are filled. The other feeds one refused document per rule and
 * checks the start of the message left in the static sMessage.
 */
package com.meldavik.utils;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    private static String xml(String extra, String actionList, String actionOrder) {
        return "<param><pupilDistMin>70</pupilDistMin><pupilDistMax>140</pupilDistMax>" + extra
                + "<actionList>" + actionList + "</actionList><actionOrder>" + actionOrder + "</actionOrder></param>";
    }

    @Test
    public void starSlotsTakeDistinctListedActionsNotFixedElsewhere() {
        // Stars are filled at random, so 20 runs give the distinct-and-listed rule many chances to
        // fail; with "2**" the action 2 stays first and the other two come from 1, 7 and 8.
        for (int i = 0; i < 20; i++) {
            CameraFaceConfig config = new CameraFaceConfig();
            assertTrue(CommonUtil.parseParamsXml(xml("", "1278", "2**"), config));
            List<Integer> actions = config.getCheckActionList();
            assertEquals(3, actions.size());
            assertEquals(2, (int) actions.get(0));
            assertTrue(Arrays.asList(1, 7, 8).containsAll(actions.subList(1, 3)));
            assertNotEquals(actions.get(1), actions.get(2));
        }
    }

    @Test
    public void eachRefusedValueSetsItsMessage() {
        // Each row pairs a document with the message prefix it must leave; for example, order "34"
        // names actions missing from list "12", and "1**" asks for three actions when list "12"
        // has only two.
        String[][] cases = {
                {xml("<imgWidth>199</imgWidth>", "12", "1"), "imgWidth参数错误"},
                {xml("<isAudio>yes</isAudio>", "12", "1"), "参数格式NumberFormatException错误"},
                {"<param><imgWidth>300</param>", "解析异常XmlPullParserException"},
                {xml("<pupilDistMin>150</pupilDistMin>", "12", "1"), "pmax <= 0 || pmin <= 0参数错误"},
                {xml("", "19", "1"), "actionList列表动作标示输入错误"},
                {xml("", "12", "9"), "actionOrder列表动作序列输入错误s=9"},
                {xml("", "12", "34"), "actionOrder指定的检活动作不属于actionList列表中动作"},
                {xml("", "12", "13"), "actionOrder动作标识未在actionList中找到"},
                {xml("", "12", "1**"), "actionList.length() < action"},
        };
        for (String[] c : cases) {
            // sMessage is static, so clearing it stops an earlier case's message from satisfying
            // this one.
            CommonUtil.sMessage = null;
            assertFalse(c[0], CommonUtil.parseParamsXml(c[0], new CameraFaceConfig()));
            assertTrue(c[0] + " -> " + CommonUtil.sMessage, CommonUtil.sMessage.startsWith(c[1]));
        }
    }
}
