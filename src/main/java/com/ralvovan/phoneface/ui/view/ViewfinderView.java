package com.ralvovan.phoneface.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavik.view.CircleProgressBar;
import com.ralvovan.phoneface.ui.camera.CameraManager;
import com.ralvovan.phoneface.ui.fragment.CameraFragment;

/**
 * Lies over the camera preview: an overlay that dims all but an oval in the framing rectangle, the
 * rectangle's border, and the prompt views it is given, which it shows when the check sends its
 * first action event. Action events go on to the OnActionListener.
 */
public final class ViewfinderView extends View {

    /**
     * An alpha of 0x99 (153 of 255) is about 60 % black.
     */
    private static final int MASK_COLOR = 0x99000000;

    /**
     * Action events of the check: "1"-"8" the action to do, "A" look straight at the camera,
     * "11" move closer, "12" move away, "-2" hold still (no live check); count is the number of
     * actions still to do.
     */
    public interface OnActionListener {
        void onAction(String action, int count);
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private OnActionListener listener;
    private Bitmap overlay;
    private RectF overlayFrame;
    /**
     * Empty, so onAction works before setDefaultView is called.
     */
    private View[] promptViews = new View[0];

    /**
     * The frame follows the camera manager's framing rectangle, which already has the screen's
     * shape, so neither the fragment nor the orientation is kept.
     */
    public ViewfinderView(CameraFragment fragment, Context context, AttributeSet attrs, boolean isPortrait) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // A 2 dp line, which is 6 px at density 3.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        // CLEAR makes a transparent hole in the overlay bitmap.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void setDefaultView(LinearLayout bottomBar, ImageView tipImage, TextView tipText1, TextView tipText2,
                               CircleProgressBar progressBar) {
        promptViews = new View[] {bottomBar, tipImage, tipText1, tipText2, progressBar};
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the prompt views, then hands the event to the listener.
     */
    public void onAction(String action, int count) {
        for (View view : promptViews) {
            // Every event sets the prompt views visible again.
            view.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onAction(action, count);
        }
    }

    /**
     * Makes the overlay for the view's size and the current frame; before the first layout there
     * is nothing to make, and onDraw makes it then.
     */
    public void loadBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        overlayFrame = frame();
        overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(MASK_COLOR);
        // The hole is the oval inscribed in the rectangle; the border stays rectangular.
        canvas.drawOval(overlayFrame, clearPaint);
    }

    /**
     * The camera's framing rectangle, or while there is none the middle three quarters of the
     * view, as the camera manager centres it.
     */
    private RectF frame() {
        RectF frame = cameraManager != null ? cameraManager.getFramingRect() : null;
        if (frame == null) {
            // Example: a 1080x1920 view gives 135,240 to 945,1680.
            frame = new RectF(getWidth() / 8f, getHeight() / 8f, getWidth() * 7 / 8f, getHeight() * 7 / 8f);
        }
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF frame = frame();
        // The overlay is rebuilt only when the size or frame changes; a null overlayFrame never
        // equals the frame.
        if (overlay == null || overlay.getWidth() != getWidth() || overlay.getHeight() != getHeight()
                || !frame.equals(overlayFrame)) {
            loadBitmap();
        }
        // Still null while the view has no size; the border is drawn anyway.
        if (overlay != null) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        canvas.drawRect(frame, borderPaint);
    }
}
