/*
 * Wires the photo pager screen's toolbar, pager, title and app bar from the layout into the
 * activity's fields, and clears all four on unbind.
 */
package com.ms.iportal.app.common;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.iportal.R;
import com.ms.iportal.controls.HackyViewPager;

public class ViewPhotoPagerActivity_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind, and its null value makes any later unbind throw.
   */
  private ViewPhotoPagerActivity target;

  public ViewPhotoPagerActivity_ViewBinding(ViewPhotoPagerActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Requires a HackyViewPager under the view_pager id, or binding fails.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", HackyViewPager.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    ViewPhotoPagerActivity target = this.target;
    // A repeated unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the views so they are not kept alive past the activity.
    target.toolbar = null;
    target.viewPager = null;
    target.toolbarTitle = null;
    target.appbar = null;
  }
}
