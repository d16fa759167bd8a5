/*
 * Connects ShowFaceActivity to its layout: the constructor finds the image view and the info
 * button, stores the image in the activity's field and sends button clicks to showInfoBtnClick.
 * unbind undoes both, and the binder cannot be reused after that.
 */
package com.android.lk.face.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.lk.face.R;

public class ShowFaceActivity_ViewBinding implements Unbinder {
  private ShowFaceActivity target;

  private View view2131230927;

  @UiThread
  public ShowFaceActivity_ViewBinding(ShowFaceActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowFaceActivity_ViewBinding(final ShowFaceActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'mImageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.showInfoBtn, "method 'showInfoBtnClick'");
    view2131230927 = view;
    // The debouncing listener collapses rapid repeated taps before they reach showInfoBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInfoBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowFaceActivity target = this.target;
    // A second call fails here because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;

    view2131230927.setOnClickListener(null);
    view2131230927 = null;
  }
}
