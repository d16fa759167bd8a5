package com.ralvovan.phoneface.ui.fragment;

import android.os.Handler;
import android.os.Looper;

import com.ralvovan.phoneface.model.GResult;

/**
 * The check's countdown: from the fragment's timeoutSeconds, one tick a second while the check
 * runs (canCapture, which startCheck sets before the fragment resumes), shown on the fragment's
 * ring; when the time has run out the fragment is told (markTimeout) and gets onFailed with code
 * -1. With several actions (mode 2) the ring shows each action's share, as the fragment sets it
 * at the start.
 */
public final class CaptureController implements Runnable {

    private static final long TICK_MS = 1000L;

    /**
     * Ticks run on the main thread, where the fragment's views are updated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraFragment fragment;
    private int secondsLeft;

    CaptureController(CameraFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Starts the countdown from the full time.
     */
    void start() {
        // Clears any pending tick, so a second start does not run two countdowns at once.
        handler.removeCallbacks(this);
        secondsLeft = fragment.timeoutSeconds;
        handler.postDelayed(this, TICK_MS);
    }

    @Override
    public void run() {
        // no check runs (a refused config, or the result is in): the countdown ends
        if (fragment == null || !fragment.canCapture) {
            return;
        }
        secondsLeft--;
        // Integer share per action: 29 seconds left with 3 actions shows 9.
        fragment.setProgress(fragment.activeMode == 2 ? secondsLeft / fragment.actionCount : secondsLeft);
        // This fires after timeoutSeconds ticks. A timeoutSeconds of 0 or less fires on the first
        // tick.
        if (secondsLeft <= 0) {
            fragment.markTimeout();
            GResult result = new GResult();
            result.setReturnCode(-1);
            result.setResultMsg("超时");
            fragment.onFailed(result);
            return;
        }
        handler.postDelayed(this, TICK_MS);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    /**
     * The check has its result: the countdown stops and goes back to the full time.
     */
    void reset() {
        // Does not post a new tick; start must be called to count again.
        stop();
        secondsLeft = fragment.timeoutSeconds;
    }

    void release() {
        stop();
        // With fragment null, a tick that still runs returns at once.
        fragment = null;
    }
}
