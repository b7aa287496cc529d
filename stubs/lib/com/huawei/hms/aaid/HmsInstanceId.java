package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/**
 * Stand-in for Huawei HMS's HmsInstanceId (not served here): there is no HMS Core to ask, so
 * getToken gives no token (an empty string, as HMS does when the token is to come later through
 * HmsMessageService.onNewToken).
 */
public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        return "";
    }
}
