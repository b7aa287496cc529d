/*
 * Plain ListView subclass that only forwards the XML inflation constructor and adds no behaviour
 * of its own.
 */
package com.ms.asmi.framework.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EasyListView extends ListView {
    public EasyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
