/*
 * Parses "key=value&key=value" strings into Attribute maps and builds the script that sets
 * window['a-token'] in a web page. injectToken adds the device ID only for a qualifying page. A
 * page qualifies if its URL starts with Casmi.m_HttpUrl() or matches an entry in the
 * comma-separated "a-auth-inject-url" preference. Matching is done by matchesInjectUrl, which
 * tests the full URL and then host plus path, using startsAtBoundary. App version, vendor, OS
 * release and windowBottom are added for every sender. The finished script goes to the caller's
 * action.
 */
package com.ms.iportal.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ms.asmi.framework.constant.Casmi;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.controls.EasyWebView;
import com.ms.iportal.facade.AppContext;

/**
 * 公共组件
 */

public class CommonUtils {
    //字符串转换成传参格式
    public static Attribute toAttribute(String params) {
        // Returns null, not an empty Attribute, when the input is null or empty or has no valid
        // pair.
        Attribute attribute = null;
        if (params != null && !params.isEmpty()) {
            //进行拆分
            String[] firstParams = params.split("&");
            Attribute attrs = new Attribute();
            for (int i = 0; i < firstParams.length; i++) {
                // For example, "a=1&b&c=2=3&k=" keeps only a=1. "b" splits into one part and
                // "c=2=3" into three. "k=" also gives one part, because split drops trailing empty
                // strings.
                String[] twiceParams = firstParams[i].split("=");
                //判断是否是指定格式
                if (twiceParams.length == 2) {
                    //存入属性字典
                    attrs.put(twiceParams[0].trim(), twiceParams[1].trim());
                }
            }
            //判断属性对象是否有值
            if (!attrs.isEmpty()) {
                attribute = attrs;
            }
        }
        return attribute;
    }

    public static void injectToken(Object sender, IAction action) {
        HashMap token = new HashMap();
        // Decides whether deviceid and devicetype are added.
        boolean isDevid = false;
        String baseUrl = Casmi.m_HttpUrl();
        // Only WebViewActivity and EasyWebView senders supply a URL to match.
        String url = "";
        if (sender instanceof WebViewActivity) {
            url = ((WebViewActivity) sender).getUrl();
            if (url.startsWith(baseUrl)) {
                isDevid = true;
            }
        }
        if (sender instanceof EasyWebView) {
            url = ((EasyWebView) sender).getUrl();
            if (url.startsWith(baseUrl)) {
                isDevid = true;
            }
        }
        if (!isDevid && !Validate.isEmpty(url)) {
            // Blank entries are skipped and each entry is trimmed, and the first match ends the
            // search.
            String urls = SPUtils.get(AppContext.getApplication(), "a-auth-inject-url", "");
            String[] injectURLs = urls.split(",");
            for(String path : injectURLs) {
                if (Validate.isEmpty(path)) {
                    continue;
                }
                if (matchesInjectUrl(url, path.trim())) {
                    isDevid = true;
                    break;
                }
            }
        }
        if (isDevid) {
            token.put("deviceid", AppContext.getDeviceId());
            token.put("devicetype", 1);
        }

        // If getPackageInfo throws, none of the four fields is added; the error is logged and the
        // script is still built.
        try {
            PackageManager pm = AppContext.getApplication().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppContext.getApplication().getPackageName(), 0);
            token.put("versionCode", packageInfo.versionCode);
            token.put("versionName", packageInfo.versionName);
            token.put(CApp.K_Vendor, Build.MANUFACTURER);
            token.put("sysversion", Build.VERSION.RELEASE);
        } catch (Exception e) {
            Log.d("iPortal", "injectToken Exception(" + e.getMessage() + ")", e);
        }
        token.put("windowBottom", 0);
        // For example, the token {"devicetype":1,"windowBottom":0} gives
        // window['a-token']={"devicetype":1,"windowBottom":0}.
        String script = "window['a-token']=&token";
        script = script.replace("&token", JsonUtils.map2sjson(token));
        action.execute(sender, script);
    }

    private static boolean matchesInjectUrl(String url, String entry) {
        if (Validate.isEmpty(entry)) {
            return false;
        }
        if (startsAtBoundary(url, entry)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String location = host + (uri.getPath() == null ? "" : uri.getPath());
        return startsAtBoundary(location, entry);
    }

    /**
     * True only when the prefix match ends at a boundary. For example, "portal.test/app" matches
     * "portal.test/app" and "portal.test/app/x" but not "portal.test/apps".
     */
    private static boolean startsAtBoundary(String target, String prefix) {
        if (!target.startsWith(prefix)) {
            return false;
        }
        if (prefix.endsWith("/") || target.length() == prefix.length()) {
            return true;
        }
        char next = target.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#' || next == ':';
    }
}
