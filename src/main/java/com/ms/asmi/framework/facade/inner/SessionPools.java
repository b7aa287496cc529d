/*
 * Reads the WebView cookie string for a URL and files the session id taken from it under the key
 * Typecast.getBaseUrl gives for that URL.
 */
package com.ms.asmi.framework.facade.inner;

import android.webkit.CookieManager;

import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.Typecast;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 浏览器自动保存的session标识
 */
public class SessionPools extends ConcurrentHashMap<String, String> {
    public void put(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        String jsessionid = Typecast.getJSessionId(cookieStr);
        // Nothing is stored when no id can be taken from the cookie, so an earlier entry for the
        // same base stays in place.
        if (jsessionid != null) {
            AppContext.getSessionPools().put(Typecast.getBaseUrl(url), jsessionid);
        }
    }
}
