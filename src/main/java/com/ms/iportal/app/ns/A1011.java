/*
 * Closes the requesting activity: a WebViewActivity gets finish(HashMap) with a copy of the down
 * buffer, and any other activity gets a plain finish(). If closing throws, the activity is pushed
 * back onto the shared Activities stack, and the reason is still recorded.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.HashMap;
import com.ms.iportal.activity.WebViewActivity;

public class A1011 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        Activity activity = reqStream.getActivity();
        try {
            if (activity instanceof WebViewActivity) {
                // The copy keeps the request's own down buffer unchanged when the two routing keys
                // are removed below.
                HashMap downbuf = new HashMap();
                downbuf.putAll(reqStream.getDownbuf());
                downbuf.remove("transcode");
                downbuf.remove("route");
                ((WebViewActivity) activity).finish(downbuf);
            } else {
                activity.finish();
            }
        } catch (Exception e) {
            Activities.shared().pushActivity(activity);
        }
        reqStream.putReason(RWarn._000000, "关闭成功");
    }

}
