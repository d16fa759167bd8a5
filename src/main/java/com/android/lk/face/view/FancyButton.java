/*
 * A plain Button whose only constructor takes attributes, so it is built by inflating layout XML.
 */
package com.android.lk.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 文字按钮：文字、颜色和背景取自布局属性(android:text等)
 */
public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
