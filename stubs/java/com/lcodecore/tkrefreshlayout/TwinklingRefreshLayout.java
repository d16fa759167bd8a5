// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served here): a layout
// around a scrolling target view that lets the user pull the list down from its top. The header
// grows with the pull (up to the max head height); let go past the header height and the header
// stays at that height while the refresh listener's onRefresh runs, until finishRefreshing.
// With float refresh the header lies over the target, otherwise the target moves down with it.
// It has no pull-up load-more and no over-scroll bounce (the app turns both off).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final FrameLayout mHeaderContainer;
    private final int mTouchSlop;
    private View mTargetView;
    private RefreshListenerAdapter mRefreshListener;
    private boolean mFloatRefresh;
    private float mHeaderHeight;
    private float mMaxHeadHeight;

    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = 80 * density;
        mMaxHeadHeight = 120 * density;
        mHeaderContainer = new FrameLayout(context);
        mHeaderContainer.setVisibility(GONE);
        addView(mHeaderContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header lies over the layout's own child.
        mHeaderContainer.bringToFront();
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** The stand-in has no pull-up load-more, so only false (the app's value) is honoured. */
    public void setEnableLoadmore(boolean enableLoadmore) {
    }

    /** The stand-in has no over-scroll bounce, so only false (the app's value) is honoured. */
    public void setEnableOverScroll(boolean enableOverScroll) {
    }

    public void setHeaderView(View headerView) {
        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFloatRefresh(boolean floatRefresh) {
        mFloatRefresh = floatRefresh;
    }

    /** Height in dp the pull must reach to refresh, and the header's height while refreshing. */
    public void setHeaderHeight(float headerHeightDp) {
        mHeaderHeight = headerHeightDp * getResources().getDisplayMetrics().density;
    }

    /** Height in dp the header can be pulled to at most. */
    public void setMaxHeadHeight(float maxHeadHeightDp) {
        mMaxHeadHeight = maxHeadHeightDp * getResources().getDisplayMetrics().density;
    }

    /** The view whose scroll position decides whether a pull down starts a refresh. */
    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    /** Hides the header after a refresh. */
    public void finishRefreshing() {
        mRefreshing = false;
        // The header snaps shut at once, unlike the library, which animates it back.
        setHeaderOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mPulling = canStartPull(ev);
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && canStartPull(ev)) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    setHeaderOffset(Math.min(Math.max(ev.getY() - mDownY, 0), mMaxHeadHeight));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mDownY >= mHeaderHeight) {
                        mRefreshing = true;
                        // Snaps to the header height, where the library animates there.
                        setHeaderOffset(mHeaderHeight);
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canStartPull(MotionEvent ev) {
        return !mRefreshing && ev.getY() - mDownY > mTouchSlop
                && (mTargetView == null || !mTargetView.canScrollVertically(-1));
    }

    private void setHeaderOffset(float offset) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = (int) offset;
        mHeaderContainer.setLayoutParams(lp);
        mHeaderContainer.setVisibility(offset > 0 ? VISIBLE : GONE);
        if (!mFloatRefresh && mTargetView != null) {
            mTargetView.setTranslationY(offset);
        }
    }
}
