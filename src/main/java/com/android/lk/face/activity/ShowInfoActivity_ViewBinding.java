/*
 * Connects ShowInfoActivity to its layout: the constructor finds each required view, stores it in
 * the matching activity field and sends thsBtn and nextBtn clicks to thsBtnClick and
 * nextBtnClicked. unbind clears every field and both listeners, and a second call throws.
 */
package com.android.lk.face.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.lk.face.R;
import com.android.lk.face.view.ClearEditText;
import com.android.lk.face.view.FancyButton;

public class ShowInfoActivity_ViewBinding implements Unbinder {
  private ShowInfoActivity target;

  private View view2131230954;

  private View view2131230866;

  @UiThread
  public ShowInfoActivity_ViewBinding(ShowInfoActivity target) {
    // Searches from the window's decor view, so setContentView must have run first. A missing id
    // makes the required-view lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowInfoActivity_ViewBinding(final ShowInfoActivity target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", LinearLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    View view;
    // Each clickable view is found once as a plain View and then cast to its field type, so one
    // lookup serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.thsBtn, "field 'mThsBtn' and method 'thsBtnClick'");
    target.mThsBtn = Utils.castView(view, R.id.thsBtn, "field 'mThsBtn'", Button.class);
    view2131230954 = view;
    // The debouncing listener collapses rapid repeated taps before they reach thsBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thsBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextBtn, "field 'mNextBtn' and method 'nextBtnClicked'");
    target.mNextBtn = Utils.castView(view, R.id.nextBtn, "field 'mNextBtn'", FancyButton.class);
    view2131230866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextBtnClicked();
      }
    });
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mEditText'", ClearEditText.class);
    target.mCopyImg = Utils.findRequiredViewAsType(source, R.id.copyImg, "field 'mCopyImg'", ImageView.class);
    target.mCopy = Utils.findRequiredViewAsType(source, R.id.copy, "field 'mCopy'", TextView.class);
    target.mImg = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowInfoActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mTitleTextView = null;
    target.message = null;
    target.mThsBtn = null;
    target.mNextBtn = null;
    target.mEditText = null;
    target.mCopyImg = null;
    target.mCopy = null;
    target.mImg = null;

    // Removing the listeners means the views no longer reach the activity through the anonymous
    // click handlers.
    view2131230954.setOnClickListener(null);
    view2131230954 = null;
    view2131230866.setOnClickListener(null);
    view2131230866 = null;
  }
}
