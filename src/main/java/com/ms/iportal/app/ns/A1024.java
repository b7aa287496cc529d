/*
 * Forwards to the main activity's onNavEvent and records the reason. No request data is read.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.facade.AppContext;

public class A1024 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        AppContext.getMainActivity().onNavEvent();
        reqStream.putReason(RWarn._000000, "success");
    }

}
