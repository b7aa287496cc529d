package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for android-pdf-viewer's DefaultScrollHandle (not served here): a view that is only
 * handed to the viewer; it draws no handle.
 */
public class DefaultScrollHandle extends View {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
