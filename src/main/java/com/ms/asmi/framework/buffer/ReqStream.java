package com.ms.asmi.framework.buffer;

import android.app.Activity;
import android.content.Context;

import com.ms.asmi.framework.ega.AbstractSurestream;

/**
 * 页面（asciApp）的一次请求：downbuf 为页面上送的数据，upbuf 为返回页面的应答
 */
public class ReqStream extends AbstractSurestream {

    public ReqStream(Context context) {
        this.self = context;
    }

    public Context getContext() {
        return this.context();
    }

    /**
     * Null when the request does not come from an activity.
     */
    public Activity getActivity() {
        return self instanceof Activity ? (Activity) self : null;
    }
}
