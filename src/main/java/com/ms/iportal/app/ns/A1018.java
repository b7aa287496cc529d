package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.facade.AppContext;

public class A1018 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        SPUtils.remove(reqStream.getContext(), "iportalUserType");
        SPUtils.remove(reqStream.getContext(), "accountid");
        SPUtils.remove(reqStream.getContext(), "deviceToken");
        //清空appicon
        AppContext.setBadgeNum(0);
        Activities.shared().finishAll();
        reqStream.putReason(RWarn._000000, "success");
    }

}
