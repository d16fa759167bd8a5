/*
 * Base for the app's activities. Setting a layout by resource id also binds ButterKnife fields.
 * The helpers start another activity by class, optionally with extras, or start one and then
 * finish this one.
 */
package com.android.lk.face.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * 所有界面的基类：设置布局时绑定ButterKnife，并提供界面跳转方法
 */
public class BaseActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow super.setContentView so that the layout's views exist to be found,
        // and only this int overload binds.
        ButterKnife.bind(this);
    }

    /**
     * 打开界面
     */
    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * 打开界面，bundle作为Intent的extras传递
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 打开界面并关闭当前界面
     */
    protected void startActivityThenKill(Class<?> cls) {
        startActivityThenKill(new Intent(this, cls));
    }

    /**
     * 打开界面并关闭当前界面
     */
    protected void startActivityThenKill(Intent intent) {
        startActivity(intent);
        // Finishing after starting removes this screen, so pressing Back in the new screen does
        // not return here.
        finish();
    }
}
