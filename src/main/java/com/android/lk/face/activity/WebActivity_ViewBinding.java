/*
 * Binds WebActivity's web view, loading layout, error layout and image view from its window, and
 * wires the reload button to reLoadBtnClick(). unbind undoes both and throws if it is called
 * twice.
 */
package com.android.lk.face.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.lk.face.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  private View viewImgBtn;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    // Uses the decor view, so binding must happen after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    // The four lookups run in order, and a missing id or wrong widget type stops binding before
    // the click listener is set.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'mLoadingLayout'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.errorLayout, "field 'mErrorLayout'", LinearLayout.class);
    target.mWifiImg = Utils.findRequiredViewAsType(source, R.id.wifiImg, "field 'mWifiImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgBtn, "method 'reLoadBtnClick'");
    // Kept only for unbind, because the reload button is not stored on the activity.
    viewImgBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reLoadBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mLoadingLayout = null;
    target.mErrorLayout = null;
    target.mWifiImg = null;

    viewImgBtn.setOnClickListener(null);
    viewImgBtn = null;
  }
}
