/*
 * Relays a request as a broadcast with the AppContext.AppAction action. The intent carries the
 * a-route string and the whole down buffer serialized to JSON as a-json.
 */
package com.ms.iportal.app.ns;

import android.content.Intent;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.iportal.facade.AppContext;

public class A1016 implements IReqAction {
    @Override
    public void execute(ReqStream reqStream) {
        //发送广播
        Intent mIntent = new Intent();
        mIntent.setAction(AppContext.AppAction);
        // Setting the package limits delivery to receivers inside this app.
        mIntent.setPackage(reqStream.getContext().getPackageName());
        String route = reqStream.getString("a-route");
        String content = JsonUtils.map2sjson(reqStream.getDownbuf());
        mIntent.putExtra("a-route", route);
        mIntent.putExtra("a-json", content);
        reqStream.getContext().sendBroadcast(mIntent);
        reqStream.putReason(RWarn._000000, "success");
    }

}
