/*
 * For a WebViewActivity, shows a BSDialog listing the menus map, one EPair per entry with its
 * value turned into a string. Picking an item calls the page's app.onRightMoreEvent with that
 * entry's code and title. Other activities get no dialog.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.HashMap;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.buffer.struct.EPair;
import com.ms.iportal.facade.inner.ActivityResult;
import com.ms.iportal.facade.inner.BSDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class A1026 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        Activity context = reqStream.getActivity();
        if (context instanceof WebViewActivity) {
            WebViewActivity activity = (WebViewActivity) context;
            HashMap items = reqStream.getMap("menus");
            List<EPair> itemsSource = new ArrayList<>();
            for (Map.Entry<String, Object> entry : items.entrySet()) {
                itemsSource.add(new EPair(entry.getKey(), entry.getValue().toString()));
            }
            BSDialog.createDialog(activity, pair -> {
                if (pair != null) {
                    // Both values are escaped because they sit inside single-quoted JavaScript
                    // literals. For example, key share with value Share produces
                    // javascript:app.onRightMoreEvent({code:'share',title:'Share'}).
                    String script = "javascript:app.onRightMoreEvent({code:'" + ActivityResult.escapeJsString(pair.getKey()) + "',title:'"
                            + ActivityResult.escapeJsString(pair.getValue()) + "'})";
                    activity.onCallScript(script);
                }
            }).show(itemsSource);
        }

        reqStream.putReason(RWarn._000000, "success");
    }

}
