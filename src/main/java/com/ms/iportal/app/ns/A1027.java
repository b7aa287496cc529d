/*
 * Opens the request's url from the requesting activity through AppContext.openUrlEx.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.facade.AppContext;

public class A1027 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        String url = reqStream.getString("url");
        // A missing or empty url throws RWarn code _999897, so the final putReason is not reached.
        if (Validate.isEmpty(url)) {
            throw new RWarn(RWarn._999897, "URL is null.");
        }
        Activity context = reqStream.getActivity();
        AppContext.openUrlEx(context, url);
        reqStream.putReason(RWarn._000000, "success");
    }

}
