/*
 * Wires RecordActivity's views. Three display fields are looked up and assigned, and the next and
 * exit buttons get debounced click listeners that call the matching activity methods. The two
 * buttons are held in fields only so unbind can remove their listeners. unbind also nulls the
 * activity's fields and throws if it is run twice.
 */
package com.android.lk.face.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.lk.face.R;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  private View view2131230866;

  private View view2131230806;

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target) {
    // Searches the whole window, so the ids must be present in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.detailText = Utils.findRequiredViewAsType(source, R.id.detailText, "field 'detailText'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mEditText'", EditText.class);
    // The buttons bind methods, not fields, so the activity itself holds no reference to them.
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'onMNextBtnClicked'");
    view2131230866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMNextBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.exitBtn, "method 'onMExitBtnClicked'");
    view2131230806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMExitBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    // target doubles as the bound flag: non-null means the bindings are live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.detailText = null;
    target.mEditText = null;

    // Clearing the listener drops the anonymous class, which captured the activity through the
    // final target parameter.
    view2131230866.setOnClickListener(null);
    view2131230866 = null;
    view2131230806.setOnClickListener(null);
    view2131230806 = null;
  }
}
