/*
 * Logs every action it receives, and calls AppContext.startNoticeService only when the action
 * equals CApp.K_ServiceDestroy.
 */
package com.ms.iportal.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.ms.iportal.constant.CApp;

import com.ms.iportal.facade.AppContext;

/**
 *  Restarts the notice service when it reports being destroyed.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("iPortal", "BootReceiver=" + intent.getAction());
        if (intent.getAction().equals(CApp.K_ServiceDestroy)) {
            AppContext.startNoticeService(context);
        }
    }
}
