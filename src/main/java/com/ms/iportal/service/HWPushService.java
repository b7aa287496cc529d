/*
 * Receives new push tokens from the Huawei push service and passes them on inside the app as a
 * broadcast.
 */
package com.ms.iportal.service;

import android.content.Intent;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.ms.iportal.facade.AppContext;

/**
 * 华为推送服务: 新令牌以应用广播(a-devicetoken)交给MainActivity保存
 */
public class HWPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        Log.i("iPortal", "HWPushService onNewToken");
        Intent intent = new Intent();
        intent.setAction(AppContext.AppAction);
        // Restricting the broadcast to this package keeps other apps from receiving the token.
        intent.setPackage(getPackageName());
        intent.putExtra("a-route", "a-devicetoken");
        // The token replaces the placeholder inside single quotes: a token abc gives
        // {token:'abc'}.
        intent.putExtra("a-json", "{token:'&token'}".replace("&token", token));
        // The raw token, also sent without the JSON wrapping.
        intent.putExtra("msg", token);
        sendBroadcast(intent);
    }
}
