/*
 * Runs a camera-based face check inside a support Fragment: it builds the preview and prompt
 * views, parses an XML parameter string into capture settings, and turns the captured frames into
 * a GResult handed to a ResultCallback. The lifecycle drives the camera: onCreate loads sounds and
 * helpers, onCreateView builds the layout, onResume creates the CameraManager and opens the camera
 * once the surface exists, and onPause tears everything down and finishes the host activity.
 * startCheck must follow onCreateView, since it uses the viewfinder and tip views built there; it
 * validates the configuration, picks the action sequence and installs the listener that plays the
 * prompts. onImagesCaptured then compresses, packs, optionally RSA-encrypts and Base64-encodes the
 * images in buildResult before finishWithResult calls back.
 */
package com.ralvovan.phoneface.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavik.face.SsDuck;
import com.ralvovan.common.BitmapUtils;
import com.ralvovan.common.Logger;
import com.ralvovan.phoneface.model.GResult;
import com.ralvovan.phoneface.model.RCommand;
import com.ralvovan.phoneface.model.SInfo;
import com.ralvovan.phoneface.ui.camera.CameraManager;
import com.ralvovan.phoneface.ui.camera.manager.AmbientLightManager;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.view.CircleProgressBar;
import com.ralvovan.phoneface.ui.view.ViewfinderView;
import com.ralvovan.phoneface.util.ActionLog;
import com.ralvovan.rsa.RSA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the parsed configuration in public fields that keep their defaults until startCheck parses
 * a parameter string; the same object is the SurfaceHolder callback, so the camera opens only
 * after its preview surface exists.
 */
@SuppressLint("NewApi")
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Read from the definitionAsk tag; parseConfigItem accepts only 0 to 100.
     */
    public int definitionLevel;
    public int defaultMode = 1;
    /**
     * Must be non-empty and at most 20 characters when present in the config; copied unchanged
     * into every result.
     */
    public String cryptKey;
    /**
     * 0 leaves the Base64 image as built, 1 makes buildResult RSA-encrypt it; other values are
     * rejected while parsing.
     */
    public int cryptType;
    public int supportLow;
    /**
     * Matters only when more than one image is captured: 0 returns the last image alone, 1 returns
     * all of them in one length-prefixed buffer.
     */
    public int outType;
    public String version;
    /**
     * Accepted range 0 to 4; values 3 and 4 keep the action listener from loading and starting the
     * animated tip images.
     */
    public int interfaceType;
    public int defaultCount = 3;
    /**
     * Number of actions in one check, 1 to 5; parseConfig requires it to equal the length of
     * actionOrder, and startCheck forces it to 1 in mode 1.
     */
    public int actionCount=2;
    private CameraManager cameraManager;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean surfaceReady;
    /**
     * Camera index passed to openDriver; the config may only set 0 or 1.
     */
    public int deviceIndex;
    public int imgWidth;
    public int imgHeight;
    /**
     * Quality passed to BitmapUtils.compress, limited to 0..100 by the parser.
     */
    public int imgCompress;

    /**
     * Only its emptiness is read here: the action listener shows the move-into-frame prompt while
     * it is empty and hides the tips otherwise.
     */
    ArrayList<byte[]> imageBytes = new ArrayList<byte[]>();
    /**
     * 0 captures without any liveness action, 1 asks for action "1" only, 2 runs the sequence
     * built from actionOrder; set from the isActived tag.
     */
    public int activeMode = 2;
    public int audioEnabled;
    /**
     * Accepted range 20 to 120; also the initial progress value, divided by actionCount in mode 2.
     */
    public int timeoutSeconds = 80;
    /**
     * Latched by markTimeout or onNoFaceTick so the no-face sound plays at most once; nothing in
     * this class clears it.
     */
    private boolean timedOut = false;
    /**
     * The head and face angle thresholds below are stored already adjusted by parseConfigItem, as
     * an absolute value minus a fixed offset, not as the raw config number.
     */
    public int headRight;
    public int headLeft;
    public int headLow;
    public int headHigh;
    public int eyeDegree;
    public int mouthDegree;
    private CaptureController captureController;
    private AmbientLightManager ambientLight;
    private SurfaceView surfaceView;

    /**
     * A fixed action from actionOrder: the action digit and its position in the sequence.
     */
    private class ExpressEntry {
        int index;
        String action;
    }

    /**
     * A '*' slot in actionOrder at position index, later filled with a randomly chosen action from
     * actionConfigs.
     */
    private class CipherEntry {
        int index;
        String action;
    }
    /**
     * Obtained in onCreate; initCamera creates the FaceCheckHandler only when this is non-null.
     */
    private SsDuck ssDuck;
    /**
     * Set by startCheck only after the configuration parsed successfully; receives both success
     * results and failures from onFailed.
     */
    public ResultCallback callback;
    /**
     * Both pupil bounds must be positive and max not below min, checked after the whole document
     * is parsed; as they default to 0, both tags are effectively required.
     */
    public int pupilDistMax;
    public int pupilDistMin;
    /**
     * Per-action event counters: 0 means the next event of that action is the first, which
     * triggers its sound and tip animation. resetActionCounters zeroes those for actions 1 to 8
     * and A.
     */
    private int action1Count;
    private int action3Count;
    private int action4Count;
    private int action7Count;
    private int action5Count;
    private int action6Count;
    private int action8Count;
    private int actionACount;
    private int action2Count;
    private int action11Count;
    private int action12Count;
    private int actionMinus2Count;
    /**
     * Time of the previous "11" event, used to throttle the move-closer sound; lastAwayTime does
     * the same for "12".
     */
    private long lastNearTime;
    private long lastAwayTime;
    /**
     * First action of the chosen sequence, set by applyActionMode.
     */
    public String currentAction;
    /**
     * String of allowed action digits 1 to 8 from the config; each character is one action.
     */
    private String actionList;
    /**
     * Candidates for '*' slots: the actionList characters not already fixed in actionOrder, or
     * every actionList character when actionOrder has no fixed entry.
     */
    private ArrayList<String> actionConfigs = new ArrayList<String>();
    private ArrayList<ExpressEntry> expressions = new ArrayList<ExpressEntry>();
    private ArrayList<CipherEntry> ciphers = new ArrayList<CipherEntry>();
    /**
     * Final sequence built in mode 2, one entry per position of actionOrder.
     */
    public String[] actionArray;
    /**
     * Created in onCreate with a single stream and released in onDestroy; the ints passed to play
     * are SoundPool sound IDs.
     */
    public SoundPool soundPool;
    /**
     * Sequence template: each character is a fixed action digit or '*' for a randomly picked
     * action.
     */
    private String actionOrder;
    /**
     * Size of the output buffer given to RSAEncrypt in the most recent encryption.
     */
    private int encodedSize;
    private TextView tipText1;
    private TextView tipText2;
    private ImageView faceImage;
    /**
     * Caller data from startCheck; its custom info and serial number set up the RSA key and prefix
     * the encrypted plaintext.
     */
    private SInfo info;
    private ImageView tipImage;
    private ViewfinderView viewfinder;
    private CircleProgressBar progressBar;
    /**
     * Created by initCamera after the camera opens and dropped in onPause and onResume;
     * requestFrameDelayed does nothing while it is null.
     */
    private FaceCheckHandler faceHandler;
    public interface ResultCallback {
        void onResult(GResult result);
    }

    /**
     * Its checkLive flag is set by startCheck: false in mode 0, true in modes 1 and 2.
     */
    public RCommand command=new RCommand();
    /**
     * Holds the parse result inside startCheck; buildResult and the lifecycle methods set it back
     * to false.
     */
    public boolean isFinished=false;
    /**
     * Becomes true when capture may start (mode 0 directly, modes 1 and 2 through applyActionMode)
     * and is cleared after each delivered result.
     */
    public boolean canCapture=false;
    /**
     * True once startCheck ran with a non-null callback and info, even when parsing failed.
     */
    public boolean callbackSet=false;
    public  static byte[] pendingBytes=null;
    /**
     * Counts onNoFaceTick calls since the last reset.
     */
    private int idleTicks = 0;
    /**
     * Builds the whole view tree in code: a full-screen FrameLayout stacking the camera surface, a
     * second plain SurfaceView, the ViewfinderView, a bottom tip bar one sixth of the display
     * height and a top tip strip one third of it. Sizes come from the default display, so on a
     * 1080x1920 portrait screen the bottom bar is 320 px high and the progress circle 160 px
     * square. Every tip widget starts hidden; the viewfinder receives them and controls when they
     * appear.
     */
    @SuppressLint("NewApi")
    private View createPreviewView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Portrait is inferred from the display being taller than wide; the same flag goes to the
        // camera surface and the viewfinder so both use one orientation.
        Boolean isPortrait = (display.getWidth() < display.getHeight());


        surfaceView = new CameraSurfaceView(getActivity(),isPortrait);

        SurfaceView tSurfaceView = new SurfaceView(getActivity());

        FrameLayout rootLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams rootLayoutlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutlp);
        rootLayoutlp.gravity = Gravity.CENTER;

        LinearLayout TopTip = new LinearLayout(getActivity());
        FrameLayout.LayoutParams TopTiplp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, display.getHeight() / 3);
        TopTiplp.gravity = Gravity.TOP;
        TopTip.setOrientation(LinearLayout.HORIZONTAL);


        tipText1 = new TextView(getActivity());
        tipText1.setTextColor(Color.WHITE);

        tipText1.setText("请直视摄像头");
        tipText1.setTextSize(18);
        tipText1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tLP.gravity = Gravity.CENTER;
        TopTip.addView(tipText1, tLP);


        LinearLayout BotTip = new LinearLayout(getActivity());
        FrameLayout.LayoutParams BotTiplp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, display.getHeight() / 6);
        BotTiplp.gravity = Gravity.BOTTOM;
        BotTip.setOrientation(LinearLayout.HORIZONTAL);
        BotTip.setBackgroundColor(0xff464952);

        faceImage = new ImageView(getActivity());
        faceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The face thumbnail is as wide as the bottom bar is high and is pinned to the top-left of
        // its box.
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(display.getHeight() / 6, ViewGroup.LayoutParams.MATCH_PARENT);
        LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        faceImage.setLayoutParams(LP);

        RelativeLayout faceBox = new RelativeLayout(getActivity());
        faceBox.addView(faceImage);
        // The bottom bar's three columns each have weight 2, with base widths of a quarter, a half
        // and a quarter of the display width.
        faceBox.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT, 2));

        BotTip.addView(faceBox);


        LinearLayout TipText = new LinearLayout(getActivity());

        TipText.setOrientation(LinearLayout.VERTICAL);
        TipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText2 = new TextView(getActivity());
        tipText2.setText("请直视摄像头");
        tipText2.setTextColor(Color.WHITE);
        tipText2.setTextSize(18);
        tipText2.setGravity(Gravity.CENTER);


        TipText.addView(tipText2, tLP);

        tipImage = new ImageView(getActivity());

        tipImage.setImageResource(getDrawableResId(getActivity(), "startchecktip"));
        TipText.addView(tipImage);
        TipText.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth() / 2, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        BotTip.addView(TipText);


        LinearLayout P = new LinearLayout(getActivity());
        P.setGravity(Gravity.CENTER);
        progressBar = new CircleProgressBar(getActivity());
        // The start value uses whatever activeMode, timeoutSeconds and actionCount hold when the
        // view is built; with the defaults (mode 2, 80 s, 2 actions) it is 80 / 2 = 40.
        if(activeMode != 0 && activeMode != 1) {
            progressBar.setProgress(timeoutSeconds/actionCount);
        }else{
            progressBar.setProgress(timeoutSeconds);
        }

        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(display.getHeight() / 12, display.getHeight() / 12);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);
        P.addView(progressBar);
        P.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT, 2));

        BotTip.addView(P);

        viewfinder = new ViewfinderView(this, getActivity(), null, isPortrait);
        tipText1.setVisibility(View.GONE);
        tipText2.setVisibility(View.GONE);

        tipImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        BotTip.setVisibility(View.GONE);
        // setDefaultView hands the bottom bar and tip widgets to the viewfinder, which is left to
        // change their visibility from here on.
        viewfinder.setDefaultView(BotTip, tipImage, tipText1, tipText2, progressBar);
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        viewfinder.setLayoutParams(vlp);
        // Child order sets drawing order: camera preview at the bottom, then the viewfinder
        // overlay, then the two tip bars on top.
        rootLayout.addView(surfaceView, rootLayoutlp);

        rootLayout.addView(tSurfaceView);
        rootLayout.addView(viewfinder);
        rootLayout.addView(BotTip, BotTiplp);
        rootLayout.addView(TopTip, TopTiplp);
        return rootLayout;
    }
    /**
     * Posts a NEXT_FRAME message to the face-check handler after delayMs milliseconds; without a
     * handler (camera not opened yet, or the fragment paused) the request is dropped.
     */
    private void requestFrameDelayed(long delayMs) {
        if (faceHandler != null) {
            faceHandler.sendEmptyMessageDelayed(FaceCheckHandler.NEXT_FRAME, delayMs);
        }
    }
    /**
     * Recycles the bitmap behind an ImageView when its drawable is a BitmapDrawable whose bitmap
     * is not yet recycled; other drawables are left as they are. The view must not be drawn after
     * this.
     */
    private void recycleImage(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

        }
    }
    /**
     * Opens the camera chosen by deviceIndex on the given surface and reports whether it is
     * usable. A null holder throws IllegalStateException; an already-open camera only logs and
     * returns true. Any exception from openDriver is logged and turns the result false.
     */
    private boolean initCamera(SurfaceHolder surfaceHolder) {
        boolean camOpen = true;
        if (surfaceHolder == null) {
            throw new IllegalStateException("没有SurfaceHolder");
        }

        if (cameraManager.isOpen()) {
            Logger.e(TAG, "initCamera() camera opened！");

        } else {
            try {
                Logger.e(TAG, "deviceIdx=" + deviceIndex);
                cameraManager.openDriver(surfaceHolder, deviceIndex);
            } catch (IOException ioe) {
                Logger.e(TAG, ioe.getMessage());
                camOpen = false;
            } catch (RuntimeException e) {
                Logger.e(TAG, "camera init fail");
                camOpen = false;
            } catch (Exception e) {
                Logger.e(TAG, "camera init fail");
                camOpen = false;
            }
            // The handler is created only when none exists and ssDuck is set, so onResume clears
            // faceHandler first to get a fresh handler for the new camera session.
            if (camOpen == true) {
                if (faceHandler == null) {
                    if (ssDuck != null) {
                        faceHandler = new FaceCheckHandler(
                                this, cameraManager, ssDuck);
                    }
                }
            }
        }

        return camOpen;
    }

    /**
     * Parses the XML parameter string, validating each element through parseConfigItem, then
     * checks rules spanning several elements: pupil bounds, presence of actionList and
     * actionOrder, enough candidates for every '*' slot, actionCount matching actionOrder's length
     * and each fixed action appearing in actionList. Every failure shows a toast and returns
     * false; true means the fields are ready for applyActionMode. Example: actionList "1235",
     * actionOrder "2*" and action 2 give one fixed entry "2" at index 0, one '*' at index 1 and
     * candidates 1, 3, 5, so the checks pass.
     */
    private boolean parseConfig(String customParams) {
        boolean loadData = false;

        XmlPullParser parser = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(customParams));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only start tags are examined; parseConfigItem reads the element text
                        // itself, and the first rejected element stops the whole parse.
                        if (parseConfigItem(parser, nodeName) == false) {
                            return false;
                        }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e1) {
            // Malformed XML ends here; IOException from nextText and any runtime error fall into
            // the general catch below.
            Toast.makeText(getActivity(), "解析异常XmlPullParserException，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "参数错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }
        // These run after the whole document because min and max may arrive in either order.
        // Example: pupilDistMin 60 with pupilDistMax 40 fails the first test; a missing tag leaves
        // its bound at 0 and fails the second.
        if (pupilDistMax < pupilDistMin) {
            Toast.makeText(getActivity(), "pmax <= 0 || pmin <= 0参数错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pupilDistMax <= 0 || pupilDistMin <= 0) {
            Toast.makeText(getActivity(), "pmax <= 0 || pmin <= 0参数错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Both strings are required; the rest of the method reads them without further null
        // checks.
        if (actionList == null || actionOrder == null) {
            showError((actionList == null ? "actionList" : "actionOrder") + "参数错误，请检查是否有非法参数或是参数越界");
            return false;
        }
        int result = 0;
        int len = actionList.length();

        // actionOrder contains '*' slots, so collect the actions that may fill them.
        if (ciphers.size() > 0) {
            int pos = 0;
            if (expressions.size() > 0) {
                Logger.d(TAG, "actionList:" + actionList);
                // Characters already used as fixed actions are skipped so a random slot does not
                // repeat one. Example: actionList "1235" with fixed "2" yields 1, 3, 5; a
                // character listed twice in actionList is added twice.
                for (int i = 0; i < len; i++) {
                    pos = i;
                    String action = actionList.substring(pos, pos + 1);
                    boolean same = false;
                    for (int k = 0; k < expressions.size(); k++) {
                        if (action.equals(expressions.get(k).action)) {
                            same = true;
                        }
                    }
                    if (!same) {
                        actionConfigs.add(action);
                        Logger.d(TAG, "actionConfigs.add=" + action);
                    }
                }

            } else {
                for (int i = 0; i < actionList.length(); i++) {
                    pos = i;
                    String action = actionList.substring(pos, pos + 1);

                    actionConfigs.add(action);

                }
            }
            // Each '*' slot takes its own position in the shuffled candidate list, so candidates
            // must be at least as many as slots: actionList "12" with actionOrder "1**" gives one
            // candidate for two slots and fails.
            if (actionConfigs.size() < ciphers.size()) {
                Toast.makeText(getActivity(), "ciphers.size() <actionList.length()参数错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // No '*' slots: counts, over every actionOrder character, how many actionList
            // characters match it. Only a total of zero fails here; the per-action containsAll
            // check below is stricter.
            for (int i = 0; i < actionOrder.length(); i++) {
                int pos = i;
                String digit = actionOrder.substring(pos, pos + 1);

                for (int j = 0; j < len; j++) {
                    int pos1 = j;
                    String digit1 = actionList.substring(pos1, pos1 + 1);
                    if (digit.equals(digit1)) {
                        result = result + 1;
                    }
                }
            }
            if (result <= 0) {
                Toast.makeText(getActivity(), "actionOrder指定的检活动作不属于actionList列表中动作，参数错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // A length mismatch shows a toast and leaves loadData false, so the method still reports
        // failure.
        if (actionCount != actionOrder.length()) {
            Toast.makeText(getActivity(), "action !=actionOrder.length()参数错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
        } else {

            ArrayList<String> actionlist = new ArrayList<String>();
            for (int i = 0; i < actionList.length(); i++) {
                int pos = i;
                String action = actionList.substring(pos, pos + 1);
                actionlist.add(action);
            }
            ArrayList<String> exs = new ArrayList<String>();
            for (int i = 0; i < expressions.size(); i++) {
                exs.add(expressions.get(i).action);
            }
            // Every fixed action from actionOrder must occur in actionList; '*' entries are not in
            // exs, so they are not checked here.
            if (!actionlist.containsAll(exs)) {
                Toast.makeText(getActivity(), "actionOrder动作标示输入错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
            } else {
                // The tip views may already be gone if a result was delivered earlier, so the
                // prompt text is updated only while both exist.
                if (tipText1 != null && tipText2 != null) {
                    tipText1.setText("请将人脸移入框内");
                    tipText2.setText("请将人脸移入框内");

                }
                loadData = true;
            }
        }
        return loadData;
    }

    /**
     * Handles one start tag: when nodeName matches a known setting it consumes the element text
     * with nextText, converts and range-checks it, stores it in the matching field, and returns
     * false with a toast on a bad value. Unknown tags fall through and return true. Non-numeric
     * text raises NumberFormatException, caught below; IOException and XmlPullParserException from
     * nextText propagate to parseConfig.
     */
    private boolean parseConfigItem(XmlPullParser parser, String nodeName) throws IOException, XmlPullParserException {
        try {
            if ("imgWidth".equals(nodeName)) {
                imgWidth = Integer.valueOf(parser.nextText());
                if(imgWidth<200){
                    showError("imgWidth" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("imgHeight".equals(nodeName)) {
                imgHeight = Integer.valueOf(parser.nextText());
                if(imgHeight<200){
                    showError("imgHeight" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("imgCompress".equals(nodeName)) {
                imgCompress = Integer.valueOf(parser.nextText());
                if(imgCompress<0||imgCompress>100){
                    showError("imgCompress" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            // pupil distances read from this node only
            int currentMin = 0;
            if ("pupilDistMin".equals(nodeName)) {
                pupilDistMin = Integer.valueOf(parser.nextText());
                currentMin = pupilDistMin;
                if(pupilDistMin<=0){
                    showError("pupilDistMin" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            int currentMax = 0;
            if ("pupilDistMax".equals(nodeName)) {
                pupilDistMax = Integer.valueOf(parser.nextText());
                currentMax = pupilDistMax;
                if(pupilDistMax<=0){
                    showError("pupilDistMax" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("isActived".equals(nodeName)) {
                activeMode = Integer.valueOf(parser.nextText());
                if (activeMode != 0 && activeMode != 1 && activeMode != 2) {
                    showError("isActived" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("timeOut".equals(nodeName)) {
                timeoutSeconds = Integer.valueOf(parser.nextText());
                if(timeoutSeconds<20|| timeoutSeconds>120){
                    showError("timeOut" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("isAudio".equals(nodeName)) {

                audioEnabled = Integer.valueOf(parser.nextText());
                if (audioEnabled != 0 && audioEnabled != 1) {
                    showError("isAudio" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("deviceIdx".equals(nodeName)) {

                deviceIndex = Integer.valueOf(parser.nextText());
                if (deviceIndex != 0 && deviceIndex != 1) {
                    showError("deviceIdx" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }

            if ("definitionAsk".equals(nodeName)) {
                definitionLevel = Integer.valueOf(parser.nextText());
                if (definitionLevel < 0 || definitionLevel > 100) {
                    showError("definitionAsk" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }

            }
            if ("cryptType".equals(nodeName)) {
                cryptType = Integer.valueOf(parser.nextText());
                if (cryptType != 0 && cryptType != 1) {
                    showError("cryptType" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }

            }
            if ("cryptKey".equals(nodeName)) {
                cryptKey = parser.nextText();
                if (cryptKey == null) {
                    showError("cryptKey" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                if (cryptKey.equals("")) {
                    showError("cryptKey" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                if (cryptKey.length() > 20) {
                    showError("cryptKey" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("interfaceType".equals(nodeName)) {
                interfaceType = Integer.valueOf(parser.nextText());
                if (interfaceType != 0 && interfaceType != 1 && interfaceType != 2 && interfaceType != 3 && interfaceType != 4) {
                    showError("interfaceType" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }

            }
            if ("action".equals(nodeName)) {
                actionCount = Integer.valueOf(parser.nextText());
                if (actionCount != 1 && actionCount != 2 && actionCount != 3 && actionCount != 4 && actionCount != 5) {
                    showError("action" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }

            }
            if ("headLeft".equals(nodeName)) {

                headLeft = Integer.valueOf(parser.nextText());
                // Stored as the absolute value minus 5: headLeft -20 becomes 15, absolute values
                // up to 35 pass, and 36 gives 31 and is rejected. headRight and eyeDegree use the
                // same offset, headHigh and mouthDegree none.
                headLeft = (Math.abs(headLeft)) - 5;
                if (headLeft < -30 || headLeft > 30) {
                    showError("headLeft" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("headRight".equals(nodeName)) {
                headRight = Integer.valueOf(parser.nextText());
                headRight = Math.abs(headRight) - 5;
                if (headRight < -30 || headRight > 30) {
                    showError("headRight" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("".equals(nodeName)) {

                headLow = Integer.valueOf(parser.nextText());
                headLow = Math.abs(headLow) - 4;
                if (headLow < -30 || headLow > 30) {
                    showError("headlow" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("headHigh".equals(nodeName)) {

                headHigh = Integer.valueOf(parser.nextText());
                headHigh = Math.abs(headHigh);
                if (headHigh < -30 || headHigh > 30) {
                    showError("headHigh" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }

            if ("eyeDegree".equals(nodeName)) {

                eyeDegree = Integer.valueOf(parser.nextText());
                eyeDegree = (Math.abs(eyeDegree)) - 5;
                if (eyeDegree < -30 || eyeDegree > 30) {
                    showError("" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("mouthDegree".equals(nodeName)) {
                mouthDegree = Integer.valueOf(parser.nextText());
                mouthDegree = Math.abs(mouthDegree);
                if (mouthDegree < -30 || mouthDegree > 30) {
                    showError("mouth" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }

            /**
             * 解析输出结果
             */

            if ("outType".equals(nodeName)) {
                outType = Integer.valueOf(parser.nextText());
                if (outType != 0 && outType != 1) {
                    showError("outType" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("supportLow".equals(nodeName)) {
                supportLow = Integer.valueOf(parser.nextText());
                if (supportLow != 0 && supportLow != 1) {
                    showError("supportLow" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
            }
            if ("version".equals(nodeName)) {

                version = parser.nextText();
                if (version==null) {
                    showError("version" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                if (version.equals("")) {
                    showError("version"+"参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                if (version.length() > 10) {
                    showError("version"+"参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }

            }
            if ("actionList".equals(nodeName)) {

                // An empty element is rejected below, so at least one action is required.
                actionList = parser.nextText();
                if (actionList==null) {
                    showError("actionList" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                if (actionList.equals("")) {
                    showError("actionList" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                // Each character must be one of the action digits 1 to 8.
                for (int i = 0; i < actionList.length(); i++) {
                    int pos = i;
                    String digit = actionList.substring(pos, pos + 1);
                    if (digit.equals("1") || digit.equals("2") || digit.equals("3") || digit.equals("4") || digit.equals("5") || digit.equals("6") || digit.equals("7")
                            || digit.equals("8") || digit.equals("")){
                    } else {
                        Toast.makeText(getActivity(), "actionList列表动作标示输入错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            if ("actionOrder".equals(nodeName)) {

                actionOrder = parser.nextText();
                if (actionOrder==null) {
                    showError("actionOrder" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }
                if (actionOrder.equals("")) {
                    showError("actionOrder" + "参数错误，请检查是否有非法参数或是参数越界");
                    return false;
                }

                // Same per-character check as actionList with '*' also allowed; each accepted
                // character becomes an entry keyed by its position, digits in expressions and '*'
                // in ciphers. Example: "3*1" yields expressions (0,"3") and (2,"1") and ciphers
                // (1,"*").
                for (int i = 0; i < actionOrder.length(); i++) {
                    int pos = i;
                    String digit = actionOrder.substring(pos, pos + 1);
                    if (digit.equals("1") || digit.equals("2") || digit.equals("3") || digit.equals("4") || digit.equals("5") || digit.equals("6") || digit.equals("7")
                            || digit.equals("8") || digit.equals("")||digit.equals("*")) {

                    } else {
                        Toast.makeText(getActivity(), "actionOrder列表动作序列输入错误s="+digit+"，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    Logger.e(TAG,""+digit);
                    ExpressEntry ep= new ExpressEntry();
                    CipherEntry e=new CipherEntry();
                    if(digit.equals("*")){
                        e.action = digit;
                        e.index=i;
                        ciphers.add(e);

                    }else{
                        ep.action = digit;
                        ep.index=i;
                        expressions.add(ep);
                    }
                }

            }


            if ((currentMin > 0) && (currentMax > 0) && (currentMax < currentMin)) {
                showError("pupilDistMax小于pupilDistMin参数错误");
                return false;
            }

        } catch (NumberFormatException e) {
            // Integer.valueOf rejects non-numeric or out-of-int-range text, such as "12a" in
            // timeOut.
            Toast.makeText(getActivity(), "参数格式NumberFormatException错误，请检查是否有非法参数或是参数越界", Toast.LENGTH_SHORT).show();
            return false;

        }

        return true;
    }


    /**
     * Shows the message as a short toast and also writes it to the error log.
     */
    private void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        Logger.e(TAG, message);
    }
    /**
     * Turns the captured encoded frames into one GResult. Each entry is decoded to a Bitmap and
     * recompressed with imgCompress; entries that fail to decode are dropped, and if none survive
     * the method returns without calling back. The payload is the last image alone (one image, or
     * outType 0) or a packed buffer of all images (outType 1), Base64-encoded and RSA-encrypted
     * when cryptType is 1. It clears the input list, asks for the next frame after 1.5 s and
     * delivers the result through finishWithResult.
     */
    private void buildResult(ArrayList<byte[]> lists) {

        ArrayList<Bitmap> bmparr=new ArrayList<Bitmap>();
        // A null list only logs; no result is delivered.
        if (lists == null) {
            Logger.e(TAG, "lists.");
        } else {
            for(int i=0;i<lists.size();i++){
                bmparr.add(BitmapUtils.decode(lists.get(i)));
            }
            ArrayList<byte[]> compress=new ArrayList<byte[]>();
            for(int i=0;i<bmparr.size();i++){
                if(bmparr.get(i)!=null) {
                    compress.add(BitmapUtils.compress(bmparr.get(i), imgCompress));
                }
            }

            //释放空间

            if(lists!=null)
            lists.clear();
            if(bmparr!=null)
            bmparr.clear();

            GResult r = new GResult();
            int imgTotal = compress.size();
            // Every frame failed to decode: nothing is delivered and the capture flags stay as
            // they were.
            if (imgTotal == 0) {
                Logger.e(TAG, "图片解码失败");
                return;
            }
            String base64EncodeByteString = "";
            // The last compressed image is attached as the raw last image whatever outType is.
            byte[] last=compress.get(imgTotal - 1);
            r.setLastImg(last);

            byte[] b = null;
            if (imgTotal == 1) {
                r.setPicCount(imgTotal);
                base64EncodeByteString = Base64.encodeToString(compress.get(imgTotal-1), Base64.NO_WRAP);
            } else if (imgTotal > 1) {
                // With several images, outType 0 still reports a picture count of 1 and sends only
                // the last one.
                if (outType == 0) {

                    r.setPicCount(1);
                    base64EncodeByteString = Base64.encodeToString(compress.get(imgTotal-1), Base64.NO_WRAP);
                } else if (outType == 1) {
                    r.setPicCount(imgTotal);
                    // Initial capacity for the stream, which grows if this is short. For two
                    // images of 1000 and 1200 bytes it is 8 + 10 + 2200 = 2218.
                    int byteBuffLen = imgTotal * 4 + (imgTotal + 8);
                    for (int i = 0; i < compress.size(); i++) {
                        byte[] img = compress.get(i);
                        byteBuffLen += img.length;
                    }
                    // Layout written below: a 4-byte big-endian count whose value sits in the last
                    // byte, then for each image a 4-byte big-endian length followed by the image
                    // bytes. Two images of 1000 and 1200 bytes give 4 + 4 + 1000 + 4 + 1200 = 2212
                    // bytes.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(byteBuffLen);
                    try {
                        out.write(new byte[]{});
                        // 图片总张数，32位 int
                        out.write(new byte[]{0, 0, 0, (byte) imgTotal});
                        for (int i = 0; i < imgTotal; i++) {
                            out.write(new byte[]{});
                            byte[] img = compress.get(i);
                            int length = img.length;
                            // 图片长度，32位 int
                            out.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) (length)});
                            out.write(img);// 图片内容
                        }

                        b = out.toByteArray();
                        base64EncodeByteString = Base64.encodeToString(b, Base64.NO_WRAP);
                    } catch (IOException e) {
                        // An IOException leaves the payload empty rather than null, so the result
                        // is still built and delivered.
                        base64EncodeByteString = "";
                        e.printStackTrace();
                    }
                }
            }
            //释放空间
            if(compress!=null)
            compress.clear();
            // EncodeBuff holds the bytes to encrypt: the last image when only one is reported,
            // otherwise the packed buffer b.
            byte[] EncodeBuff = null;


            if (base64EncodeByteString != null) {


                // cryptType 0 sends the Base64 payload unencrypted.
                if (cryptType == 0) {
                    r.setImgBase64(base64EncodeByteString);
                } else if (cryptType == 1) {
                    // Encryption needs the key text from readSeedKey; if it cannot be read, the
                    // image is set to null.
                    String pubKey = readSeedKey();//加载秘钥文件
                    if (pubKey != null) {
                        RSA rsa = new RSA();
                        int sig = -1;
                        try {
                            // RSASetup gets the caller's custom info and serial number as UTF-8
                            // bytes plus the key text; a non-zero return is logged here and,
                            // further down, makes the image null.
                            sig = rsa.RSASetup(info.getCustomInfo().getBytes("UTF-8"), info.getSerialno().getBytes("UTF-8"), pubKey);//初始化公钥秘钥
                            if (sig != 0) {
                                Logger.e(TAG, "RSASetup fail");
                            }
                        } catch (UnsupportedEncodingException e1) {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                        //获取原始数据缓存
                        switch (imgTotal) {
                            case 1:
                                EncodeBuff = last;
                                break;

                            // imgTotal is at least 1 here because zero returned earlier, so this
                            // picks the last image for outType 0 and the packed buffer for outType
                            // 1.
                            default:
                                if (imgTotal > 1) {
                                    switch (outType) {
                                        case 0:
                                            EncodeBuff = last;
                                            break;
                                        default:
                                            EncodeBuff = b;
                                            break;
                                    }
                                } else {
                                    EncodeBuff = b;
                                }
                                break;
                        }
                        byte[] eb = Base64.encode(EncodeBuff, Base64.NO_WRAP);
                        byte[] encodeData = null;
                        // The plaintext is the custom info, the serial number and the Base64 text
                        // of EncodeBuff joined in that order.
                        String encode = info.getCustomInfo() + info.getSerialno() + new String(eb);//要加密的数据数据
                        // The output buffer size rounds the plaintext length down to a multiple of
                        // 16 and adds 64: a 100-character plaintext gives 96 + 64 = 160 bytes.
                        encodedSize = ((encode.length() / 16) * 16) + 64;
                        encodeData = new byte[encodedSize];//加密输出data空间
                        int sz = 0;
                        try {
                            // RSAEncrypt writes into encodeData and returns the number of bytes
                            // written, which sizes the output below; sz stays 0 if the UTF-8
                            // conversion throws.
                            sz = rsa.RSAEncrypt(encode.getBytes("UTF-8"), encodeData);//加密
                        } catch (UnsupportedEncodingException e1) {

                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                        // The output is four bytes of value 1 followed by the sz ciphertext bytes,
                        // and that whole array is Base64-encoded.
                        byte[] enb = new byte[4 + sz];
                        enb[0] = 1;
                        enb[1] = 1;
                        enb[2] = 1;
                        enb[3] = 1;
                        System.arraycopy(encodeData, 0, enb, 4, sz);
                        base64EncodeByteString = Base64.encodeToString(enb, Base64.NO_WRAP);
                        // without a key set up there is no ciphertext: no image, as when the seed fails
                        r.setImgBase64(sig == 0 ? base64EncodeByteString : null);

                    } else {
                        r.setImgBase64(null);
                        Logger.e(TAG, "encrypt seed load fail !!!");
                    }

                }
            } else {
                Logger.e(TAG, "");
                r.setImgBase64(null);
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }
            // These fields are filled the same way on every path that reaches here, including when
            // the image was set to null; return code 0 and camera type "01" are fixed.
            r.setCryptType(cryptType + "");
            r.setCryptKey(cryptKey);
            r.setCamType("01");
            r.setVersion(version);
            r.setReturnCode(0);
            r.setResultMsg("");

            // Asks the face-check handler for another frame after 1.5 s, before the result
            // callback runs.
            requestFrameDelayed(1500L);

            finishWithResult(r);
            // Cleared after the callback; in this class canCapture becomes true again only through
            // startCheck or applyActionMode.
            isFinished=false;
            canCapture=false;
        }
    }

    /**
     * Zeroes every action counter and registers a listener on the viewfinder. Each event carries
     * an action code and a count; count 0 draws the tips in white and any other count in yellow.
     * For codes 1 to 8, A and -2, the first event after a reset plays the matching sound (when
     * audioEnabled is 1) and sets its tip image, and later events only refresh the text. Codes 11
     * and 12 warn in red to move closer or farther and reset the action counters, so the next
     * action prompt replays its sound and animation.
     */
    private void setupActionListener() {
        action1Count = 0;
        action3Count = 0;

        action4Count = 0;
        action7Count = 0;
        action5Count = 0;
        action6Count = 0;
        action8Count = 0;
        actionACount = 0;
        action2Count = 0;
        action11Count = 0;
        action12Count = 0;
        actionMinus2Count = 0;
        lastNearTime = 0;
        lastAwayTime = 0;


        viewfinder.setOnActionListener(new ViewfinderView.OnActionListener() {

            @Override
            public void onAction(String action, int count) {
                if (tipText1 != null && tipText2 != null && tipImage != null) {
                    if (count == 0) {
                        tipText1.setTextColor(Color.WHITE);
                        tipText2.setTextColor(Color.WHITE);


                        // While imageBytes is empty the user is asked to move the face into the
                        // frame; otherwise all tips and the progress circle are hidden.
                        if (imageBytes != null && imageBytes.size() <= 0) {
                            tipText1.setText("请将人脸移入框内");
                            tipText2.setText("请将人脸移入框内");
                        } else {


                            tipText1.setText("");
                            tipText2.setText("");
                            tipText1.setVisibility(View.GONE);
                            tipText2.setVisibility(View.GONE);
                            tipImage.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }


                    } else {
                        tipText1.setTextColor(0xffffd015);
                        tipText2.setTextColor(0xffffd015);
                    }
                    ActionLog.d(TAG, "action：" + action);

                    // Codes not listed here change only the colours and, for count 0, the prompt
                    // set above.
                    switch (action) {
                        case "1":
                            if (action1Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(2, 1, 1, 1, 0, 1);
                                }
                                // Interface types 3 and 4 keep the current tip image; for the
                                // others the named drawable is loaded and started, so it must be
                                // an animation-list or the cast throws ClassCastException.
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), ""));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action1Count = action1Count + 1;
                            break;
                        case "2":
                            if (action2Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(6, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), "tc_anim_openmouth"));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action2Count = action2Count + 1;
                            break;
                        case "3":
                            if (action3Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(9, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), ""));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }


                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action3Count = action3Count + 1;
                            break;
                        case "4":
                            if (action4Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(10, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), ""));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action4Count = action4Count + 1;
                            break;
                        case "5":
                            if (action5Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(4, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), "tc_anim_pitchup"));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action5Count = action5Count + 1;
                            break;
                        case "6":
                            if (action6Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(5, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), "tc_anim_pitchdown"));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action6Count = action6Count + 1;
                            break;
                        case "7":
                            if (action7Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(3, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), ""));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action7Count = action7Count + 1;
                            break;
                        case "8":
                            if (action8Count == 0) {

                                if (audioEnabled == 1) {
                                    soundPool.play(12, 1, 1, 1, 0, 1);
                                }

                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), "tc_anim_pitch"));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("");
                            tipText2.setText("");
                            action8Count = action8Count + 1;
                            break;

                        case "A":

                            if (actionACount == 0) {

                                if (audioEnabled == 1) {
                                    soundPool.play(11, 1, 1, 1, 0, 1);
                                }

                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), "pngnormal"));
                                    ((AnimationDrawable) tipImage.getDrawable()).start();
                                }
                            }
                            tipText1.setText("请直视摄像头");


                            tipText2.setText("请直视摄像头");
                            actionACount = actionACount + 1;
                            break;

                        // Unlike the action codes, the move-closer sound repeats, but only when
                        // more than 800 ms passed since the previous "11" event. lastNearTime is
                        // updated on every event, so with events every 500 ms only the first one
                        // sounds, while events at 0 and 900 ms both sound.
                        case "11":
                            if (action11Count == 0) {

                                lastNearTime = System.currentTimeMillis();

                                if (audioEnabled == 1) {
                                    soundPool.play(7, 1, 1, 1, 0, 1);
                                }
                            } else {
                                long time = System.currentTimeMillis();
                                if (time - lastNearTime > 800) {
                                    if (audioEnabled == 1) {
                                        soundPool.play(7, 1, 1, 1, 0, 1);
                                    }
                                }
                                lastNearTime = System.currentTimeMillis();
                            }

                            tipText1.setTextColor(Color.RED);
                            tipText2.setTextColor(Color.RED);
                            tipText1.setText("请向前靠近一点");
                            tipText2.setText("请向前靠近一点");
                            action11Count++;
                            // Resets counters for actions 1 to 8 and A only; the 11, 12 and -2
                            // counters keep counting.
                            resetActionCounters();
                            break;
                        // Same throttling as "11", tracked through lastAwayTime with its own
                        // sound.
                        case "12":
                            if (action12Count == 0) {
                                lastAwayTime = System.currentTimeMillis();

                                if (audioEnabled == 1) {
                                    soundPool.play(8, 1, 1, 1, 0, 1);
                                }
                            } else {
                                long time = System.currentTimeMillis();
                                if (time - lastAwayTime > 800) {
                                    if (audioEnabled == 1) {
                                        soundPool.play(8, 1, 1, 1, 0, 1);
                                    }
                                }
                                lastAwayTime = System.currentTimeMillis();
                            }
                            tipText1.setTextColor(Color.RED);
                            tipText2.setTextColor(Color.RED);
                            tipText1.setText("请向后远离一点");
                            tipText2.setText("请向后远离一点");
                            action12Count++;
                            resetActionCounters();
                            break;

                        // Same prompt text and sound as A, but the tip image is only set and not
                        // started as an animation.
                        case "-2":
                            if (actionMinus2Count == 0) {
                                if (audioEnabled == 1) {
                                    soundPool.play(11, 1, 1, 1, 0, 1);
                                }
                                if (interfaceType != 3 && interfaceType != 4) {
                                    tipImage.setImageResource(getDrawableId(getActivity(), "pngnormal"));
                                }
                            }

                            tipText1.setText("请直视摄像头");


                            tipText2.setText("请直视摄像头");
                            actionMinus2Count++;
                            break;

                    }
                }
            }
        });
    }

    /**
     * Zeroes the counters of actions 1 to 8 and A so each of those prompts plays again on its next
     * event; the 11, 12 and -2 counters are left alone. Called on near/away warnings and from
     * onFailed.
     */
    private void resetActionCounters() {
        action1Count = 0;
        action2Count = 0;
        action3Count = 0;
        action4Count = 0;
        action5Count = 0;
        action6Count = 0;
        action7Count = 0;
        action8Count = 0;
        actionACount = 0;


        action5Count = 0;
        action6Count = 0;
        action7Count = 0;

    }


    /**
     * Runtime camera permission is needed from Android 6.0 (API 23) onwards.
     */
    private static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reads the key text from an app asset with a single read of at most 1024 bytes and decodes it
     * with the platform default charset, so the key is limited to what that one read returns.
     * Returns null when opening or reading throws IOException.
     */
    private String readSeedKey() {
        String message = null;
        try {
            InputStream inStream = getActivity().getResources().getAssets().open("public_demo_key.pem");
            byte[] buffer = new byte[1024];
            int length = inStream.read(buffer, 0, buffer.length);

            inStream.close();
            Logger.i("ralvovan", "加载种子文件");
            message = new String(buffer, 0, length);

        } catch (IOException e) {
            Logger.e("ralvovan", "加载种子文件失败");
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Looks a drawable up by name in the app package; getIdentifier returns 0 when no such
     * drawable exists.
     */
    public int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


    public CircleProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Updates the progress circle while it exists; after onImagesCaptured or onDestroy it is null
     * and the call is ignored.
     */
    public void setProgress(int i) {
        if (progressBar != null) {
            progressBar.setProgress(i);
            Logger.i(TAG, "progress=" + i);
        }
    }


    /**
     * Chooses the action sequence for the mode and allows capture. Mode 0 does nothing, leaving
     * canCapture unchanged; mode 1 sets the single action "1". Mode 2 shuffles the candidates,
     * places each fixed action at its index from actionOrder and fills the i-th '*' slot with the
     * i-th shuffled candidate. parseConfig must have succeeded first: it ensures actionCount
     * equals actionOrder's length, so every index fits actionArray, and that there are enough
     * candidates for the slots.
     */
    public void applyActionMode(int mode, int actionCount) {

        if (mode != 0) {
            if (mode == 1) {
                currentAction = "1";
            } else if (mode == 2) {
                for (int i = 0; i < actionConfigs.size(); i++) {
                    Logger.e(TAG, "@@actionConfigs[" + i + "]=" + actionConfigs.get(i));
                }
                // Shuffling before filling makes the '*' actions random for each check; the log
                // loops around it only print the list.
                Collections.shuffle(actionConfigs);
                for (int i = 0; i < actionConfigs.size(); i++) {
                    Logger.i(TAG, "@@actionConfigs[" + i + "]=" + actionConfigs.get(i));
                }

                actionArray = new String[actionCount];
                for (int i = 0; i < expressions.size(); i++) {
                    Logger.e(TAG, "&&arr[expresses" + expressions.get(i).index + "]=" + expressions.get(i).action);
                    actionArray[expressions.get(i).index] = expressions.get(i).action;
                }
                for (int i = 0; i < ciphers.size(); i++) {
                    Logger.e(TAG, "&&arr[ciphers" + ciphers.get(i).index + "]=" + actionConfigs.get(i));
                    // Example: actionOrder "2*" with candidates shuffled to 5, 1, 3 gives
                    // actionArray {"2", "5"} and currentAction "2".
                    actionArray[ciphers.get(i).index] = "" + actionConfigs.get(i);
                }
                for (int i = 0; i < actionArray.length; i++) {
                    Logger.e(TAG, "%%arr[" + i + "]=" + actionArray[i]);
                }
                currentAction = actionArray[0];
            }

            // Modes 1 and 2 both end here with capture allowed.
            canCapture = true;
        }
    }



    /**
     * Hides the tip text and image and drops their references so later UI updates skip them,
     * resets the capture controller, then passes r to the callback if one is set.
     */
    void finishWithResult(GResult r) {
        if (tipText1 != null) {
            tipText1.setVisibility(View.GONE);
            tipText1 = null;
        }
        if (tipText2 != null) {
            tipText2.setVisibility(View.INVISIBLE);
            tipText2 = null;
        }
        if (tipImage != null) {
            tipImage.setVisibility(View.INVISIBLE);
            tipImage = null;
        }

        if (captureController != null) {
            captureController.reset();
        }
        if (callback != null) {
            callback.onResult(r);
        }
    }
    /**
     * Entry point for one check: stores info, parses its parameter string and, on success, picks
     * the action sequence for activeMode, stores the callback and installs the action listener.
     * Must run after onCreateView because it uses the viewfinder. A null callback returns with
     * callbackSet false; a null info returns without touching any state. On a parse failure the
     * toasts from parseConfig are the only feedback: the callback is not stored, yet callbackSet
     * still becomes true.
     */
    public void startCheck(SInfo info,ResultCallback callback){
        if (callback == null) {
            Logger.e(TAG, "回调句柄为空.");
            callbackSet=false;
            return;
        } else {
            if (info == null) {
                Logger.e(TAG, "");
                return;
            }
            this.info=info;
            isFinished=false;
            canCapture=false;

            isFinished = parseConfig(info.getParam());

            // The viewfinder loads its bitmap whether or not the configuration was valid.
            viewfinder.loadBitmap();
            Logger.i(TAG,"isFinish="+isFinished);
            if (isFinished) {
                // Mode 0 allows capture at once without liveness, mode 1 forces a single action,
                // mode 2 uses the configured actionCount.
                switch (activeMode) {

                    case 0:

                        canCapture=true;
                        command.setCheckLive(false);
                        break;
                    case 1:

                        actionCount=1;
                        applyActionMode(activeMode, actionCount);
                        command.setCheckLive(true);
                        break;
                    case 2:

                        applyActionMode(activeMode, actionCount);
                        command.setCheckLive(true);
                        break;
                }

                // The callback is kept only for a valid configuration, so results reach the caller
                // only in that case.
                this.callback = callback;
                setupActionListener();

            } else {

                Logger.e(TAG, "");

            }
            callbackSet=true;
        }

    }
    /**
     * Receives the captured frames, ignores null or empty lists, hides and drops the tip views and
     * progress circle for good, then builds and delivers the result. The caller's list is cleared
     * afterwards, although buildResult already empties it.
     */
    public void onImagesCaptured(ArrayList<byte[]> images) {
        if (images == null) {
            Logger.e(TAG, "图片数据为空");
            return;
        } else {
            if (images.size() <= 0) {
                Logger.e(TAG, "图片数据为空");
                return;
            }

            if (tipImage != null) {
                tipImage.setVisibility(View.GONE);
                tipImage = null;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
            if (tipText1 != null) {
                tipText1.setVisibility(View.GONE);
                tipText1 = null;
            }
            if (tipText2 != null) {
                tipText2.setVisibility(View.GONE);
                tipText2 = null;
            }
            buildResult(images);

            if (images != null)
                images.clear();
        }
    }

    public int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


    ViewfinderView getViewfinder() {
        return viewfinder;
    }

    /**
     * Failure path: resets the action prompts so they replay on the next attempt and forwards r to
     * the callback, without touching the tip views or capture flags.
     */
    void onFailed(GResult r) {
        resetActionCounters();
        if (callback != null) {
            callback.onResult(r);
        }
    }


    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Latches timedOut so onNoFaceTick stops playing its sound.
     */
    void markTimeout() {
        timedOut = true;
    }

    /**
     * Counts calls and, on the sixth call while timedOut is false, plays the no-face sound, resets
     * the counter and latches timedOut; afterwards only the counter grows. Example: ticks 1 to 5
     * do nothing, tick 6 plays the sound.
     */
    public void onNoFaceTick() {
        idleTicks++;
        if(!timedOut && idleTicks>5){
            idleTicks=0;
            timedOut = true;
            soundPool.play(13, 1, 1, 1, 0, 1);
        }
    }
    /**
     * Requests the camera permission on Android 6.0 and later with request code 1, without waiting
     * for the answer, resets the state flags, creates the capture controller, ambient light
     * manager and ssDuck instance, and loads the prompt sounds. Loading stops at the first asset
     * that fails to open, leaving the later sounds unloaded; an OutOfMemoryError is caught as
     * well.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);



        if (needsRuntimePermission()) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
        callbackSet=false;
        surfaceReady=false;
        isFinished=false;
        canCapture=false;
        captureController = new CaptureController(this);
        ambientLight = new AmbientLightManager(getActivity());
        ssDuck = SsDuck.getInstance(getActivity());

        // A single stream: at most one prompt sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            soundPool.load(getActivity().getAssets().openFd("tckacha.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd("tcblink.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd(""), 1);
            soundPool.load(getActivity().getAssets().openFd("tcpitchup.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd("tcpitchdown.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd("tcmouth.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd("tcnear.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd("tcaway.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd(""), 1);
            soundPool.load(getActivity().getAssets().openFd("tcyawRight.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd(""), 1);
            soundPool.load(getActivity().getAssets().openFd("tcpitch.ogg"), 1);
            soundPool.load(getActivity().getAssets().openFd("tcinside.wav"), 1);
        }catch (IOException e){
            Logger.e(TAG,"加载声音文件失败.");
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            Logger.e(TAG,"加载声音文件失败,内存不足.");
            e.printStackTrace();
        }

    }

    /**
     * Builds the preview layout and keeps the screen on while the host window shows it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView =  createPreviewView(inflater,container,savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return rootView;
    }
    /**
     * Releases what onCreate and the view created: the SoundPool, the face thumbnail bitmap, the
     * ambient light manager and the capture controller (stopped before it is released), and drops
     * the view and callback references so later calls find null.
     */
    @Override
    public void onDestroy(){

        if(tipText1!=null){
            tipText1=null;
        }
        if(tipText2!=null){

            tipText2=null;
        }
        if(progressBar!=null){
            progressBar=null;
        }

        if(surfaceView!=null){
            surfaceView=null;
        }if(viewfinder!=null){
            viewfinder=null;
        }
        if(callback!=null){
            callback=null;
        }
        if(command!=null){
            command=null;
        }


        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if(actionArray!=null){
            actionArray=null;
        }
        if(tipImage!=null){

            tipImage=null;
        }
        if(faceImage!=null){
            recycleImage(faceImage);
            faceImage=null;
        }

        if (ambientLight != null) {
            ambientLight.stop();
            ambientLight=null;
        }
        if (captureController != null) {
            captureController.stop();
            captureController.release();
            captureController = null;
        }

        isFinished=false;
        canCapture=false;
        super.onDestroy();


    }

    /**
     * Pausing ends the session: the frame handler stops, the camera closes, the action
     * configuration is dropped and the host activity is finished. The surface callback is removed
     * only while the surface is not ready, so a pending surfaceCreated cannot open the camera
     * afterwards.
     */
    @Override
    public  void onPause() {
        if(faceHandler!=null) {
            faceHandler.stop();
            faceHandler.removeCallbacks(null);
            faceHandler = null;
        }
        if (!surfaceReady) {
            surfaceView.getHolder().removeCallback(this);
        }

        if (cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
        if(actionList!=null){
            actionList=null;
        }
        if(actionOrder!=null){
            actionOrder=null;
        }
        if(actionConfigs!=null){
            actionConfigs=null;
        }
        if(expressions!=null){
            expressions.clear();
            expressions=null;
        }
        if(ciphers!=null){
            ciphers.clear();
            ciphers=null;
        }

        isFinished=false;
        canCapture=false;
        if(getActivity()!=null){
            getActivity().finish();
        }else{
            Logger.e(TAG,"getActivity()为空");
        }


        super.onPause();
    }

    /**
     * Starts a camera session: clears faceHandler so initCamera builds a new one, opens the camera
     * right away if the surface already exists or waits for surfaceCreated otherwise, then creates
     * a CameraManager, hands it to the viewfinder and the ambient light manager, and starts the
     * capture controller.
     */
    @Override
    public  void onResume() {
        super.onResume();

        faceHandler = null;

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (surfaceReady) {
            if (initCamera(surfaceHolder)) {
                Logger.e(TAG, "已经开启摄像头");
            } else {
                Logger.e(TAG, "摄像头权限尚未开启");
                Toast.makeText(getActivity(), "摄像头权限尚未开启", Toast.LENGTH_SHORT).show();
            }
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer type was required for camera preview surfaces on early Android versions;
            // from API 11 on the platform ignores this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }


        cameraManager = new CameraManager(getActivity().getApplication(), getView());
        if (viewfinder != null) {
            viewfinder.setCameraManager(cameraManager);
        } else {
            Logger.e(TAG, "");
        }
        if (ambientLight != null) {
            ambientLight.start(cameraManager);
        } else {
            Logger.e(TAG, "ambientLightManager对象为空");
        }
        if (captureController != null) {
            captureController.start();
        } else {
            Logger.e(TAG, "");
        }

    }
    /**
     * Size changes need no handling here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    /**
     * Opens the camera the first time the surface appears; surfaceReady prevents a second open
     * until surfaceDestroyed clears it. A null holder is logged and then makes initCamera throw
     * IllegalStateException.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Logger.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!surfaceReady) {
            surfaceReady = true;
            if (initCamera(holder)) {
                Logger.e(TAG, "已经开启摄像头");
            } else {
                Logger.e(TAG, "摄像头权限尚未开启");
                Toast.makeText(getActivity(), "摄像头权限尚未开启", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Only the flag changes here; the camera itself is closed in onPause.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

}
