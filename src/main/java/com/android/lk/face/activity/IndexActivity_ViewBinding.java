/*
 * Connects IndexActivity's annotated fields and click methods to views. The constructor looks up
 * each id in the source view, by default the window's decor view, casts and assigns it, then
 * attaches debouncing click listeners to the start button and the notice row. unbind reverses this
 * by nulling every field and listener, and it may be called only once.
 */
package com.android.lk.face.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anylife.scrolltextview.ScrollTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.lk.face.R;

public class IndexActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already released.
   */
  private IndexActivity target;

  /**
   * Kept along with rrNoticeView so unbind can detach their click listeners.
   */
  private View beginAuthBtnView;

  private View rrNoticeView;

  @UiThread
  public IndexActivity_ViewBinding(IndexActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IndexActivity_ViewBinding(final IndexActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", LinearLayout.class);
    target.mLoginTitle = Utils.findRequiredViewAsType(source, R.id.loginTitle, "field 'mLoginTitle'", TextView.class);
    // One lookup serves both the field and the click method, so the view is fetched untyped and
    // then cast.
    view = Utils.findRequiredView(source, R.id.beginAuthBtn, "field 'mBeginAuthLayout' and method 'beginAuthBtnClick'");
    target.mBeginAuthLayout = Utils.castView(view, R.id.beginAuthBtn, "field 'mBeginAuthLayout'", LinearLayout.class);
    beginAuthBtnView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap does not open two
    // camera pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.beginAuthBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rr_notice, "field 'rrNotice' and method 'onViewClicked'");
    target.rrNotice = Utils.castView(view, R.id.rr_notice, "field 'rrNotice'", RelativeLayout.class);
    rrNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.flAll = Utils.findRequiredViewAsType(source, R.id.fl_all, "field 'flAll'", FrameLayout.class);
    target.flAll1 = Utils.findRequiredViewAsType(source, R.id.fl_all1, "field 'flAll1'", FrameLayout.class);
    target.stvNotice = Utils.findRequiredViewAsType(source, R.id.stv_notice, "field 'stvNotice'", ScrollTextView.class);
    target.copy = Utils.findRequiredViewAsType(source, R.id.copy, "field 'copy'", TextView.class);
    target.copy1 = Utils.findRequiredViewAsType(source, R.id.copy1, "field 'copy1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mLoginTitle = null;
    target.mBeginAuthLayout = null;
    target.rrNotice = null;
    target.flAll = null;
    target.flAll1 = null;
    target.stvNotice = null;
    target.copy = null;
    target.copy1 = null;

    // Listeners are detached so the views no longer refer back to the activity.
    beginAuthBtnView.setOnClickListener(null);
    beginAuthBtnView = null;
    rrNoticeView.setOnClickListener(null);
    rrNoticeView = null;
  }
}
