/*
 * Saves a go-back callback for a WebViewActivity. A non-empty CApp.K_callbackGoBack value is put
 * on the UI thread into the activity's attribute map under the same key. Empty values and other
 * activity types leave the attributes unchanged.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.constant.CApp;

public class A1025 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        String callbackGoBack = reqStream.getString(CApp.K_callbackGoBack);
        Activity context = reqStream.getActivity();
        if (!Validate.isEmpty(callbackGoBack)) {
            context.runOnUiThread(() -> {
                if (context instanceof WebViewActivity) {
                    WebViewActivity activity = (WebViewActivity) context;
                    activity.getAttribute().put(CApp.K_callbackGoBack, callbackGoBack);
                }
            });
        }
        reqStream.putReason(RWarn._000000, "success");
    }

}
