/*
 * Reports badge state. Each registered navigation tab key gets its badge label, or an empty string
 * when the label is empty. appicon gets the app icon badge number.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.buffer.struct.NavTabItem;
import com.ms.iportal.facade.AppContext;

import java.util.Map;

public class A1028 implements IReqAction {
    @Override
    public void execute(ReqStream reqStream) {
        for (Map.Entry<String, NavTabItem> entry : NavTabs.shared().navTabs.entrySet()) {
            reqStream.put(entry.getKey(), Validate.isEmpty(entry.getValue().getBadgeLabel()) ? "" : entry.getValue().getBadgeLabel());
        }
        reqStream.put("appicon", AppContext.getBadgeNum());
        reqStream.putReason(RWarn._000000, "success");
    }


}
