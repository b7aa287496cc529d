/*
 * Binds EasyAlertDialog's two fields to views found by id in the inflated layout, and clears them
 * again on unbind.
 */
package com.ms.iportal.controls;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ms.iportal.R;

public class EasyAlertDialog_ViewBinding implements Unbinder {
  private EasyAlertDialog target;

  public EasyAlertDialog_ViewBinding(EasyAlertDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.inputContent = Utils.findRequiredViewAsType(source, R.id.input_content, "field 'inputContent'", EditText.class);
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.inputTitle, "field 'inputTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    EasyAlertDialog target = this.target;
    // A second unbind throws, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputContent = null;
    target.inputTitle = null;
  }
}
