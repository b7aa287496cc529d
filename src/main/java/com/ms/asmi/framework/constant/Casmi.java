/*
 * Builds the HTTP, service and WebSocket addresses from the application config through AppContext.
 */
package com.ms.asmi.framework.constant;

import android.content.Context;

import com.ms.asmi.framework.facade.AppContext;

/**
 * 框架常量与服务地址
 */
public class Casmi {

    /**
     * 基础地址（以“/”结尾），取应用配置
     */
    public static String m_HttpUrl() {
        // Uses the application object, so it works where no activity context is at hand.
        return m_HttpUrl(AppContext.getApplication());
    }

    /**
     * 基础地址（以“/”结尾），同 AppContext.getBaseURL
     */
    public static String m_HttpUrl(Context context) {
        return AppContext.getBaseURL(context);
    }

    /**
     * 基础地址加相对路径
     */
    public static String m_HttpUrl(Context context, String path) {
        // Plain concatenation: the path should not start with "/", or the result holds a double
        // slash.
        return m_HttpUrl(context) + path;
    }

    /**
     * 服务地址：基础地址 + "ajax.action"
     */
    public static String m_HttpService(Context context) {
        return AppContext.getServiceURL(context);
    }

    /**
     * WebSocket 基础地址（以“/”结尾），配置项 easy.asmi.ws.url
     */
    public static String m_WebSocketUrl(Context context) {
        return AppContext.cfg(context).getString("easy.asmi.ws.url");
    }
}
