/*
 * Gathers the app's shared constants in one class: string keys and texts, a package-name string, a
 * dotted service-destroy name, event numbers, request codes and one fixed BufferPair. Extending
 * Casmi lets callers reach the inherited members through CApp as well, such as m_HttpUrl, which
 * WebViewFragment uses.
 */
package com.ms.iportal.constant;

import com.ms.asmi.framework.constant.Casmi;
import com.ms.asmi.framework.struct.BufferPair;

/**
 * APP常量
 */
public class CApp extends Casmi {

    public static final String K_DeviceToken = "deviceToken";
    public static final String K_Accountid   = "accountid";
    public static final String K_Vendor = "vendor";
    public static final String K_Password   = "password";
    public static final String K_Account  = "account";
    public static final String K_UserType  = "iportalUserType";

    public static final String K_NoMore = "-- 我是有底线的 --";

    public static final String K_PackageName = "com.ms.iportal";

    /**
     * One shared pair with key "devicetype" and value "1"; because it is static final, every user
     * sees the same instance.
     */
    public static final BufferPair P_DeviceType = new BufferPair("devicetype","1");

    public static final String K_ServiceDestroy = "com.ms.iportal.service.destroy";

    public static final int K_Event_9100    = 9100;
    public static final int K_Event_9101    = 9101;

    /**
     * Request codes 1 to 5 and 2001 to 2003 are distinct ints so that a result callback can tell
     * which request it answers; a new code must not reuse one of them.
     */
    public static final int K_RequestCode_1 = 1;
    public static final int K_RequestCode_2 = 2;
    public static final int K_RequestCode_3 = 3;
    public static final int K_RequestCode_4 = 4;
    public static final int K_RequestCode_5 = 5;

    public static final int K_RequestCode_2001 = 2001;
    public static final int K_RequestCode_2002 = 2002;
    public static final int K_RequestCode_2003 = 2003;

    public static final String K_app_baseurl = "app_baseurl";
    public static final String K_transcallback = "transcallback";
    public static final String K_callbackGoBack = "callbackGoBack";
}
