package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.buffer.struct.NavTabItem;
import com.ms.iportal.facade.AppContext;

import java.util.Map;

/**
 * 设置导航状态
 *
 */
public class A1029 implements IReqAction {
    /**
     * On the UI thread, an appicon key sets the app icon badge, defaulting to 0. Each tab whose
     * key is present gets that string through setStatus.
     */
    @Override
    public void execute(ReqStream reqStream) {
        Activity activity = reqStream.getActivity();
        activity.runOnUiThread(() -> {
            if (reqStream.getDownbuf().containsKey("appicon")) {
                AppContext.setBadgeNum(reqStream.getInteger("appicon", 0));
            }
            boolean isSetup = false;
            for (Map.Entry<String, NavTabItem> entry : NavTabs.shared().navTabs.entrySet()) {
                if (reqStream.getDownbuf().containsKey(entry.getKey())) {
                    // A false result from any tab marks the bar for rebuilding. If every call
                    // returns true, the bar is left as it is.
                    if (!entry.getValue().setStatus(reqStream.getString(entry.getKey()))) {
                        isSetup = true;
                    }
                }
            }

            //reloadTabItems
            if (isSetup) {
                BottomNavigationBar bottomNavigationBar = AppContext.getMainActivity().getBottomNavigationBar();
                // Setting the first selected position to the current one before initialise keeps
                // the same tab selected after the rebuild.
                bottomNavigationBar.setFirstSelectedPosition(bottomNavigationBar.getCurrentSelectedPosition());
                bottomNavigationBar.initialise();
            }

        });
        reqStream.putReason(RWarn._000000, "success");
    }
}
