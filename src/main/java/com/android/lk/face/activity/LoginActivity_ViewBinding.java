/*
 * Binds LoginActivity's views and callbacks. The constructor looks up each required view in the
 * source hierarchy and stores it in the activity's fields. It then attaches listeners that forward
 * text changes, check changes and debounced clicks to the activity's handler methods. Every view
 * that gets a listener is also kept in one of the view fields, so unbind can detach exactly that
 * listener later. unbind reverses the work once, clearing the activity's fields and the listeners,
 * and a second call throws.
 */
package com.android.lk.face.activity;

import android.inputmethodservice.KeyboardView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.lk.face.R;
import com.android.lk.face.view.ClearEditText;
import com.android.lk.face.view.FancyButton;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the bindings as already released.
   */
  private LoginActivity target;

  private View view2131230796;

  /**
   * Kept so unbind can remove this exact watcher instance, since removeTextChangedListener needs
   * the same object that was added.
   */
  private TextWatcher view2131230796TextWatcher;

  private View view2131230889;

  private View view2131230980;

  private View view2131230855;

  private View view2131230979;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the search root, so every id below must exist somewhere in the
    // activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mLoginTitle = Utils.findRequiredViewAsType(source, R.id.loginTitle, "field 'mLoginTitle'", TextView.class);
    target.mIdEdit = Utils.findRequiredViewAsType(source, R.id.editId, "field 'mIdEdit'", ClearEditText.class);
    // findRequiredView fails with the quoted description if the id is missing, so binding stops
    // here instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.editUserName, "field 'mUserNameEdit' and method 'editUserName'");
    target.mUserNameEdit = Utils.castView(view, R.id.editUserName, "field 'mUserNameEdit'", ClearEditText.class);
    view2131230796 = view;
    view2131230796TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      // The Editable passed on holds the field's text after each edit has been applied, so
      // editUserName sees the current content.
      @Override
      public void afterTextChanged(Editable s) {
        target.editUserName(s);
      }
    };
    ((TextView) view).addTextChangedListener(view2131230796TextWatcher);
    view = Utils.findRequiredView(source, R.id.rememberCheck, "field 'mCheckBox' and method 'onChecked'");
    target.mCheckBox = Utils.castView(view, R.id.rememberCheck, "field 'mCheckBox'", CheckBox.class);
    view2131230889 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the new checked state, so onChecked receives true when the box becomes ticked and
        // false when it is cleared.
        target.onChecked(p1);
      }
    });
    target.mKeyboardView = Utils.findRequiredViewAsType(source, R.id.keyboardView, "field 'mKeyboardView'", KeyboardView.class);
    view = Utils.findRequiredView(source, R.id.userTextView, "field 'mUserTextView' and method 'userTextViewClick'");
    target.mUserTextView = Utils.castView(view, R.id.userTextView, "field 'mUserTextView'", TextView.class);
    view2131230980 = view;
    // DebouncingOnClickListener routes clicks through doClick and drops other debounced clicks
    // until its re-enable step has run on the main loop, so a quick double tap calls
    // userTextViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userTextViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginBtn, "field 'mLoginBtn' and method 'loginClick'");
    target.mLoginBtn = Utils.castView(view, R.id.loginBtn, "field 'mLoginBtn'", FancyButton.class);
    view2131230855 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.userAgreement, "field 'mUserAgreement' and method 'onViewClicked'");
    target.mUserAgreement = Utils.castView(view, R.id.userAgreement, "field 'mUserAgreement'", TextView.class);
    view2131230979 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // Bound without a listener, so it has no view field and unbind only nulls it.
    target.mAgreementCheck = Utils.findRequiredViewAsType(source, R.id.agreementCheck, "field 'mAgreementCheck'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Guards against a second unbind: the first call nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginTitle = null;
    target.mIdEdit = null;
    target.mUserNameEdit = null;
    target.mCheckBox = null;
    target.mKeyboardView = null;
    target.mUserTextView = null;
    target.mLoginBtn = null;
    target.mUserAgreement = null;
    target.mAgreementCheck = null;

    ((TextView) view2131230796).removeTextChangedListener(view2131230796TextWatcher);
    // Listeners are removed before the view references are dropped, because these fields are the
    // only handles to the listened views.
    view2131230796TextWatcher = null;
    view2131230796 = null;
    ((CompoundButton) view2131230889).setOnCheckedChangeListener(null);
    view2131230889 = null;
    view2131230980.setOnClickListener(null);
    view2131230980 = null;
    view2131230855.setOnClickListener(null);
    view2131230855 = null;
    view2131230979.setOnClickListener(null);
    view2131230979 = null;
  }
}
