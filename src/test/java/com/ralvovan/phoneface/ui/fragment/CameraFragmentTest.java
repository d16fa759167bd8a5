/*
 * Tests CameraFragment as hosted by FaceTestActivity under Robolectric, driven by the params XML
 * that the activity receives as an intent extra. Each test builds a fresh activity through start,
 * which fixes the common parameters and appends the action elements under test. The first test
 * checks that leaving out actionList or actionOrder leaves the fragment unfinished and raises a
 * toast beginning with the missing element's name. The second test checks that a captured frame
 * that cannot be decoded never reaches the callback.
 */
package com.ralvovan.phoneface.ui.fragment;

import android.content.Intent;

import com.android.lk.face.R;
import com.android.lk.face.activity.FaceTestActivity;
import com.ralvovan.phoneface.model.GResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CameraFragment in the screen that hosts it, FaceTestActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * The base elements stay the same in every test; actions is spliced inside params so a test
     * only chooses which action elements appear. Robolectric's setup() takes the activity through
     * create, start and resume, so the fragment is already attached when findFragmentById runs.
     */
    private static CameraFragment start(String actions) {
        String xml = "<params><pupilDistMin>40</pupilDistMin><pupilDistMax>200</pupilDistMax><isActived>2</isActived>"
                + "<timeOut>30</timeOut><outType>0</outType><cryptType>0</cryptType>" + actions + "</params>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceTestActivity.class)
                .putExtra(FaceTestActivity.EXTRA_PARAMS, xml);
        FaceTestActivity activity = Robolectric.buildActivity(FaceTestActivity.class, intent).setup().get();
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sampleFragment);
    }

    @Test
    public void paramsWithoutActionListOrOrderAreRefusedWithTheirName() {
        // Every start call opens a new activity, and getTextOfLatestToast reads only the newest
        // toast, so each toast check must come straight after its own start.
        assertFalse(start("<action>2</action><actionOrder>1*</actionOrder>").isFinished);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("actionList参数错误"));
        assertFalse(start("<action>2</action><actionList>1278</actionList>").isFinished);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("actionOrder参数错误"));
    }

    @Test
    public void framesThatDoNotDecodeGiveNoResult() {
        CameraFragment fragment = start("<action>2</action><actionList>1278</actionList><actionOrder>1*</actionOrder>");
        List<GResult> results = new ArrayList<>();
        // The method reference sends every GResult the fragment delivers into results, so the
        // final size counts all delivered results.
        fragment.callback = results::add;

        // A three-byte array is not a decodable image, so the expected count below is zero.
        fragment.onImagesCaptured(new ArrayList<>(Arrays.asList(new byte[] {1, 2, 3})));

        assertEquals(0, results.size());
    }
}
