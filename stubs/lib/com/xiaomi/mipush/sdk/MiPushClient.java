package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient (not served here): registers nothing.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appID, String appKey) {
    }
}
