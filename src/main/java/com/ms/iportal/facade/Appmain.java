/*
 * Application class that, on initialization, registers Surestream as the stream type and itself as
 * the shared application, then chooses a push channel by device manufacturer.
 */
package com.ms.iportal.facade;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ms.asmi.framework.ega.AbstractApplication;
import com.ms.iportal.buffer.Surestream;
import com.xiaomi.mipush.sdk.MiPushClient;

public class Appmain extends AbstractApplication {

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onInitialize() {
        AppContext.setSSType(Surestream.class);
        AppContext.setApplication(this);

        // 推送厂商通道
        if (!Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            // 小米
            if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && shouldInit()) {
                MiPushClient.registerPush(this,
                        AppContext.cfg(getApplicationContext()).getString("app.push.xiaomi.APP_ID"),
                        AppContext.cfg(getApplicationContext()).getString("app.push.xiaomi.APP_KEY"));
            } else {
                // 其他情况通过应用内推送服务
                AppContext.startNoticeService(getApplicationContext());
            }
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(receiver, filter);
    }
}
