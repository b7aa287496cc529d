/*
 * Finds the views of the PDF screen by id and stores them in the activity's fields: the progress
 * bar, the PDF viewer, the toolbar and its title. unbind drops them again.
 */
package com.ms.iportal.app.common;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.ms.asmi.framework.controls.EasyProgressBarLoading;
import com.ms.iportal.R;

public class ViewPdfActivity_ViewBinding implements Unbinder {
  /**
   * Nulled on the first unbind, after which the binding refuses further use.
   */
  private ViewPdfActivity target;

  public ViewPdfActivity_ViewBinding(ViewPdfActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or holds a view of a different type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", EasyProgressBarLoading.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewPdfActivity target = this.target;
    // Rejects a repeated unbind with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references so the views can be released.
    target.progressBar = null;
    target.pdfView = null;
    target.toolbar = null;
    target.toolbarTitle = null;
  }
}
