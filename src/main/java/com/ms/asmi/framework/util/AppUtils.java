/*
 * Reads the debuggable flag from the running app's own manifest information.
 */
package com.ms.asmi.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 应用信息工具
 */
public class AppUtils {

    /**
     * 是否为调试包
     */
    public static boolean isApkDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
