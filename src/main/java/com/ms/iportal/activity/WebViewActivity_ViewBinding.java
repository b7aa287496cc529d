/*
 * Looks up the web page screen's views by id and assigns them to the activity's fields. unbind
 * later clears those fields so the views are not held past the activity.
 */
package com.ms.iportal.activity;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ms.asmi.framework.controls.EasyProgressBarLoading;
import com.ms.asmi.framework.controls.EasyWebView;
import com.ms.iportal.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // Fails when the id is missing from the layout or the view has another type. The quoted text
    // names the field in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", EasyWebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.top_progress, "field 'progress'", EasyProgressBarLoading.class);
    // The text view shown when the network is unavailable.
    target.textCenterBadnet = Utils.findRequiredViewAsType(source, R.id.tv_center_badnet, "field 'textCenterBadnet'", TextView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind is refused.
    this.target = null;

    target.webView = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.progress = null;
    target.textCenterBadnet = null;
  }
}
