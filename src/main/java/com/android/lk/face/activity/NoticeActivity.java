/*
 * Shows a pull-to-refresh list of notices for the logged-in user. onCreate binds the views, then
 * initData creates the HTTP client and sends the first request, and initView and setListener style
 * the refresh header and hook pull-down to the same request. getData posts the user's name and
 * card number and parses the reply into bean. It builds the adapter on the first successful reply
 * and replaces the adapter's data on later ones. Tapping a row passes that row's DataBean to
 * NoticeDetailsActivity.
 */
package com.android.lk.face.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.lk.face.adapter.NoticeAdapter;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.bean.NoticeBean;
import com.android.lk.face.utils.GsonUtils;
import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.android.ralvovan.lib.util.HttpFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.HashMap;
import java.util.Map;

public class NoticeActivity extends BaseActivity {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    TwinklingRefreshLayout refreshLayout;
    private HttpRequest mHttpRequest;//网络请求框架
    /**
     * Overwritten by each successful reply, even when parsing yields null.
     */
    NoticeBean bean;

    @BindView(R.id.title)
    TextView title;
    /**
     * Stays null until the first reply with code 200 and a non-null data list, which is why the
     * steps after parsing check it.
     */
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        ButterKnife.bind(this);
        // initData must run before anything calls getData, because it creates mHttpRequest.
        initData();
        initView();
        setListener();
    }

    //设置刷新监听
    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down reloads the full list with isLoad false, replacing the adapter's
                // data instead of appending to it.
                getData(false);
            }
        });
    }

    /**
     * isLoad true appends bean.data to the adapter, while false replaces it or first creates it;
     * every call in this class passes false.
     */
    private void getData(final boolean isLoad) {
        mHttpRequest.post("https://api.facecheck.example:89/notice/findAllNotice.shtml", getNoticeParams(), new LoadGsonHandler<String>() {
            @Override
            public void onSuccess(String response) {
                bean = GsonUtils.json2Bean(response, NoticeBean.class);
                // A null parse result or a missing data list skips the list update but still
                // reaches finishRefreshing below.
                if (bean != null && bean.data != null) {
                    if (isLoad) {
                        adapter.addData(bean.data);
                    } else {
                        // The code is checked only on the replace path; for example, a reply with
                        // code 500 and a data list leaves the current list unchanged.
                        if (bean.code == 200) {
                            if (adapter == null) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                adapter = new NoticeAdapter(R.layout.item_common_layout, bean.data);
                                adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                                // Asks the adapter to request more when one item remains from the
                                // end; the load-more listener then ends paging at once.
                                adapter.setPreLoadNumber(1);
                                recyclerView.setAdapter(adapter);
                                // Listeners are attached only once, together with the new adapter,
                                // so later refreshes reuse them.
                                addListener();
                            } else {
                                adapter.setNewData(bean.data);
                            }
                        }
                    }
                }
                // Runs on every success, so the refresh header closes even when the list was not
                // updated.
                refreshLayout.finishRefreshing();
                if (adapter != null) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                // On failure only the refresh header is closed, and any list already shown is
                // kept.
                refreshLayout.finishRefreshing();
            }
        }, NoticeActivity.this);
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request is answered by marking the end of the list, so no further
                // pages are fetched.
                adapter.loadMoreEnd();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The row's DataBean goes as a Serializable extra under NOTICE_BEAN, which
                // NoticeDetailsActivity reads back.
                bundle.putSerializable(NoticeDetailsActivity.NOTICE_BEAN, (NoticeBean.DataBean) adapter.getItem(position));
                startActivity(NoticeDetailsActivity.class, bundle);
            }
        });
    }

    private void initView() {
        setRefreshStyle();
        title.setText("通知列表");
    }

    private void initData() {
        mHttpRequest = HttpFactory.getHttpRequest();
        getData(false);
    }

    private Map getNoticeParams() {
        Map params = new HashMap();
        // FaceApp's static login fields are read at each request, so a refresh sends their current
        // values.
        params.put("name", FaceApp.sLoginUserName);
        params.put("cardNum", FaceApp.sLoginNum);
        return params;
    }

    /**
     * Clicks on the list and the refresh layout also arrive here but fall through the switch; only
     * back finishes the screen.
     */
    @OnClick({R.id.back, R.id.recyclerview, R.id.refreshLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setRefreshStyle() {
        // Load-more on the refresh layout is off; paging is left to the adapter's own listener.
        refreshLayout.setEnableLoadmore(false);

        ProgressLayout header = new ProgressLayout(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        //设置高度
        refreshLayout.setHeaderHeight(140);
        // Pulling can stretch the header from its height of 140 up to this limit of 240.
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }
}
