/*
 * Shows a row of point views, one per item, with at most one point marked selected. init rebuilds
 * the points and clears the selection, and select moves the mark from the old point to the new
 * one.
 */
package com.meldavik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meldavik.live.R;

public class PointSelectorView extends LinearLayout {
    private int mCurrentPosition = -1;

    public PointSelectorView(Context context) {
        super(context);
    }

    public PointSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int size) {
        if (size < 1)
            return;

        removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = createPointView();
            addView(view);
        }
        mCurrentPosition = -1;
    }

    /**
     * The position must be below the count given to init; reselecting the current point or passing
     * a negative value does nothing.
     */
    public void select(int position) {
        if (position < 0)
            return;
        if (mCurrentPosition == position)
            return;
        if (mCurrentPosition > -1)
            getChildAt(mCurrentPosition).setSelected(false);
        getChildAt(position).setSelected(true);
        mCurrentPosition = position;
    }

    private View createPointView() {
        return inflate(getContext(), R.layout.item_point, null);
    }

}
