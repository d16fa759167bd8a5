/*
 * Fills one list row per NoticeBean.DataBean, putting its title and addTime into the row layout's
 * tv_title and tv_time text views.
 */
package com.android.lk.face.adapter;

import com.android.lk.face.R;
import com.android.lk.face.bean.NoticeBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 通知列表适配器：每项显示通知标题和发布时间
 */
public class NoticeAdapter extends BaseQuickAdapter<NoticeBean.DataBean, BaseViewHolder> {

    public NoticeAdapter(int layoutResId, List<NoticeBean.DataBean> data) {
        // The data list is handed to BaseQuickAdapter, which calls convert for each row it binds.
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NoticeBean.DataBean item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_time, item.addTime);
    }
}
