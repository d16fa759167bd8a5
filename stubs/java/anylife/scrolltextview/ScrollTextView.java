// Stand-in for ScrollTextView (anylife.scrolltextview, not served here): a one-line text that
// keeps scrolling from right to left across the view, by `speed` pixels each frame (about 60
// frames a second), starting again at the right edge once it has left on the left. It runs while
// the view is attached to a window and has text. Text size and colour come from the
// android:textSize / android:textColor attributes (16sp black when absent).
package anylife.scrolltextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ScrollTextView extends View {

    private static final long FRAME_MS = 16;
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mSpeed = 1;
    private float mOffset;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mOffset -= mSpeed;
            if (mOffset < -mPaint.measureText(mText)) {
                mOffset = getWidth();
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mPaint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics())));
        mPaint.setColor(a.getColor(1, Color.BLACK));
        a.recycle();
    }

    /** Pixels the text moves each frame. */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    /** Shows this text, entering from the right edge. */
    public void setText(String text) {
        mText = text == null ? "" : text;
        mOffset = getWidth();
        invalidate();
        schedule();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
        canvas.drawText(mText, mOffset, baseline, mPaint);
    }

    private void schedule() {
        removeCallbacks(mStep);
        if (isAttachedToWindow() && !mText.isEmpty()) {
            postDelayed(mStep, FRAME_MS);
        }
    }
}
