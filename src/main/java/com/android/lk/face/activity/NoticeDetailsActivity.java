/*
 * Shows one notice's content. initData takes the DataBean passed under NOTICE_BEAN, sets a fixed
 * title and renders the bean's context field as HTML in tvContent.
 */
package com.android.lk.face.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.lk.face.bean.NoticeBean;

/**
 *消息通知详情
 */

public class NoticeDetailsActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_content)
    TextView tvContent;
    /**
     * The extra key shared with NoticeActivity, which writes the bean under it.
     */
    public static String NOTICE_BEAN = "NoticeBean";
    NoticeBean.DataBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The starting intent must carry extras; getExtras returns null otherwise, and calling
        // getSerializable on that null throws.
        bean = (NoticeBean.DataBean) bundle.getSerializable(NOTICE_BEAN);
        title.setText("通知详情");
        // API 24 and later use the overload with a mode flag, and older versions fall back to the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //设置html格式
            tvContent.setText(Html.fromHtml(bean.context, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(bean.context));

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
