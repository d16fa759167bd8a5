/*
 * Drives an on-screen KeyboardView loaded from an XML keyboard. Each registered EditText
 * suppresses the system soft input and shows the view on focus or click, then hides it when focus
 * leaves. Key presses go to whichever view currently has window focus, so one builder serves
 * several edit texts.
 */
package com.android.lk.face.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 自定义键盘：注册的输入框获得焦点时显示keyboardView(按xml键盘布局)代替系统键盘，
 * 按键输入到当前获得焦点的输入框，删除键删除光标前的字符
 */
public class KeyboardBuilder {
    private Activity mActivity;
    private KeyboardView mKeyboardView;

    public KeyboardBuilder(Activity activity, KeyboardView keyboardView, int keyboardXmlResId) {
        mActivity = activity;
        mKeyboardView = keyboardView;
        mKeyboardView.setKeyboard(new Keyboard(activity, keyboardXmlResId));
        mKeyboardView.setPreviewEnabled(false);
        // The listener field is already set at this point, because field initializers run before
        // the constructor body.
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusView = mActivity.getWindow().getCurrentFocus();
            // Keys pressed while focus is not on an EditText are dropped.
            if (!(focusView instanceof EditText)) {
                return;
            }
            EditText editText = (EditText) focusView;
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // The selection ends can be in either order after a backwards selection, hence min
                // and max.
                if (start != end) {
                    editable.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                // Each key code is inserted as a single char that replaces any selection, so code
                // 65 inserts "A". The codes in the XML must therefore be character codes.
                editable.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * 注册使用自定义键盘的输入框：获得焦点或点击时显示自定义键盘，失去焦点时隐藏
     */
    public void registerEditText(EditText editText) {
        // Keeps the system keyboard from opening on focus, so only the custom view appears.
        editText.setShowSoftInputOnFocus(false);
        // This replaces any focus or click listener already set on the edit text.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        // Tapping a field that already has focus brings no focus change, so only the click can
        // show the keyboard again after it has been hidden.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
    }

    /**
     * 隐藏系统键盘，显示自定义键盘
     */
    private void showCustomKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Also closes a system keyboard that is already open for this window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
    }

    public void hideCustomKeyboard() {
        // GONE also frees the layout space the view occupied.
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    public boolean isCustomKeyboardVisible() {
        // INVISIBLE counts as hidden, and only VISIBLE returns true.
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }
}
