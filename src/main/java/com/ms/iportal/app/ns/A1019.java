/*
 * Applies view settings on the UI thread, depending on the activity type. For a WebViewActivity, a
 * present isRightMore flag is saved with the menus map in the activity's attributes and then
 * applied. For a MainActivity, a request carrying both scrollBy and height is forwarded to the
 * current fragment when it implements IAction.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.HashMap;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.ega.AbstractAppFragment;

public class A1019 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        Activity act = reqStream.getActivity();
        act.runOnUiThread(() -> {
            if (act instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) act;
                Boolean isRightMore = reqStream.getBoolean("isRightMore");
                // With no flag, the attributes and the menu state are left as they are.
                if (isRightMore != null) {
                    HashMap menus = reqStream.getMap("menus");
                    activity.getAttribute().put("isRightMore", isRightMore);
                    activity.getAttribute().put("menus", menus);
                    activity.isRightMore(isRightMore);
                }
            }

            //setMainView
            if (act instanceof MainActivity) {
                AbstractAppFragment fragment = ((MainActivity) act).getCurrFragment();
                Integer scrollBy = reqStream.getInteger("scrollBy");
                Integer height = reqStream.getInteger("height");
                // Both values are only checked for presence here. The fragment is handed this
                // action and the full stream.
                if (scrollBy != null && height != null) {
                    if (fragment instanceof IAction) {
                        ((IAction) fragment).execute(this, reqStream);
                    }
                }
            }
        });
        reqStream.putReason(RWarn._000000, "success");
    }

}
