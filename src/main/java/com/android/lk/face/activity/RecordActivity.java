/*
 * Displays a server result carried in the launching intent. The PARAM_RES_MESSAGE extra is parsed
 * as JSON, and its title and detail strings are rendered as HTML. The next button goes on to
 * LoginActivity, and the exit button closes this screen.
 */
package com.android.lk.face.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.ralvovan.lib.util.JSONUtils;

import org.json.JSONObject;

public class RecordActivity extends BaseActivity {
    private static final String TAG = RecordActivity.class.getSimpleName();
    /**
     * Keys are prefixed with the class's simple name, so this one reads "RecordActivity.checktime"
     * and the next "RecordActivity.res_message".
     */
    public static final String PARAM_CHECK_TIME = TAG + ".checktime";
    public static final String PARAM_RES_MESSAGE = TAG + ".res_message";

    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.detailText)
    TextView detailText;
    @BindView(R.id.edit_phone)
    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);

        String res_message = getIntent().getStringExtra(PARAM_RES_MESSAGE);
        JSONObject data = JSONUtils.parseStringToJson(res_message);
        // Absent keys fall back to "" through the third argument, so the texts become empty
        // instead of null.
        String title = JSONUtils.getString(data, "title", "");
        String detail = JSONUtils.getString(data, "detail", "");

        // Both texts use the same split as NoticeDetailsActivity: compact HTML mode on API 24 and
        // later, and the one-argument call below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            titleText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
            detailText.setText(Html.fromHtml(detail, Html.FROM_HTML_MODE_COMPACT));
        } else {
            titleText.setText(Html.fromHtml(title));
            detailText.setText(Html.fromHtml(detail));
        }
    }

    @OnClick(R.id.nextBtn)
    public void onMNextBtnClicked() {
        // Opens LoginActivity through BaseActivity's startActivityThenKill.
        startActivityThenKill(LoginActivity.class);
    }

    @OnClick(R.id.exitBtn)
    public void onMExitBtnClicked() {
        finish();
    }
}
