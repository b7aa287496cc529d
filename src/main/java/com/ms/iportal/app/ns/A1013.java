/*
 * Returns under the key url the value CApp.m_HttpUrl computes from the request's context, then
 * records the reason.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.constant.CApp;

public class A1013 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        reqStream.put("url", CApp.m_HttpUrl(reqStream.getContext()));
        reqStream.putReason(RWarn._000000, "success");
    }

}
