package com.huawei.hms.push;

/**
 * Stand-in for Huawei HMS Push's RemoteMessage (not served here).
 */
public class RemoteMessage {
}
