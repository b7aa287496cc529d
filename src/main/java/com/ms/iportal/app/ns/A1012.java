/*
 * Reselects a main-activity tab on the UI thread, by integer index or else by name. The index wins
 * when both are given, and nothing happens when neither is.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.facade.AppContext;

public class A1012 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        Activity activity = reqStream.getActivity();
        activity.runOnUiThread(() -> {
            Integer index = reqStream.getInteger("index");
            String name = reqStream.getString("name");
            if (index != null) {
                AppContext.getMainActivity().onTabReselected(index.intValue());
            } else if (name != null) {
                AppContext.getMainActivity().onTabReselected(name);
            }
        });
        // The reason is recorded at once, possibly before the posted tab change has run.
        reqStream.putReason(RWarn._000000, "success");
    }

}
