/*
 * Clears the local login state: removes user type, account id and device token from shared
 * preferences. It then resets the app icon badge to 0 and calls finishAll on the shared Activities
 * registry.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;

public class A1018 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        SPUtils.remove(reqStream.getContext(), CApp.K_UserType);
        SPUtils.remove(reqStream.getContext(), CApp.K_Accountid);
        SPUtils.remove(reqStream.getContext(), CApp.K_DeviceToken);
        //清空appicon
        AppContext.setBadgeNum(0);
        Activities.shared().finishAll();
        reqStream.putReason(RWarn._000000, "success");
    }

}
