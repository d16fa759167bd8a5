/*
 * Shows one web page whose URL comes in the launching intent under PARAM_URL, switching between
 * the loading, page and error layouts. MyWebViewClient drives the switch: page start shows the
 * loading layout, an error shows the error layout, and page finish reveals the page unless the
 * error layout is showing. The reload button repeats the load of the same URL.
 */
package com.android.lk.face.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.ralvovan.lib.util.Logs;

public class WebActivity extends BaseActivity {
  public static final String PARAM_URL = WebActivity.class.getSimpleName() + ".url";
  @BindView(R.id.webView)
  WebView mWebView;
  private WebSettings mWebSettings;
  private String mUrl;
  @BindView(R.id.loadingLayout)
  LinearLayout mLoadingLayout;
  @BindView(R.id.errorLayout)
  LinearLayout mErrorLayout;
  @BindView(R.id.wifiImg)
  ImageView mWifiImg;

  /**
   * Activity生命周期开始
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    mWifiImg.setColorFilter(getResources().getColor(R.color.color_gray));
    // getExtras returns null for an intent without extras, so callers must supply PARAM_URL.
    mUrl = getIntent().getExtras().getString(PARAM_URL);
    mWebView.setWebViewClient(new MyWebViewClient());
    mWebSettings = mWebView.getSettings();
    mWebView.loadUrl(mUrl);
  }

  @OnClick(R.id.imgBtn) void reLoadBtnClick() {
    // Reloading triggers onPageStarted, which hides the error layout again.
    mWebView.loadUrl(mUrl);
  }

  /**
   * 取消加载动画
   */
  private void cancelLoadingView() {
    mLoadingLayout.setVisibility(View.GONE);
  }

  /**
   * 加载动画显示
   */
  private void showLoadingView() {
    mWebView.setVisibility(View.GONE);
    mErrorLayout.setVisibility(View.GONE);
    mLoadingLayout.setVisibility(View.VISIBLE);
  }

  /**
   * 抓取事件信息
   */
  private class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      showLoadingView();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Logs.d("onPageFinished...url:" + url);
      // 错误页未显示时才显示网页
      if (mErrorLayout.getVisibility() == View.GONE) {
        mWebView.setVisibility(View.VISIBLE);
      }
      cancelLoadingView();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false makes the WebView load followed links itself instead of handing them
      // elsewhere.
      return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
      Logs.d("onReceivedError...");
      super.onReceivedError(view, errorCode, description, failingUrl);
      mWebView.loadUrl(null);
      cancelLoadingView();
      mWebView.setVisibility(View.GONE);
      // The error layout stays until the next load starts.
      mErrorLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 返回事件监听
   */
  @Override
  public void onBackPressed() {
    // Back closes the activity and never steps back through the WebView's history.
    finish();
  }
}
