/*
 * Unwinds to the main screen by popping and finishing activities until a MainActivity is on top of
 * the shared stack. It then calls onLogin on the main activity and records the reason.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.facade.AppContext;

public class A1022 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        while (!(Activities.shared().topActivity() instanceof MainActivity)) {
            Activities.shared().popActivity().finish();
        }
        AppContext.getMainActivity().onLogin();
        reqStream.putReason(RWarn._000000, "success");
    }

}
