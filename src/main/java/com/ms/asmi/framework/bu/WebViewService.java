/*
 * Bridges web pages to native code: a page sends a JSON request, and the value of its transcode
 * picks an action class to run. A ReqStream is built for each call. The request is parsed into the
 * stream's downbuf. The action writes its answer into the upbuf, which is then serialized as the
 * call's return value. A failure is turned into reason fields in that same upbuf instead of being
 * thrown back to the page.
 */
package com.ms.asmi.framework.bu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.ega.AbstractReqAction;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.JsonUtils;

/**
 * 页面调用本地功能的入口（JavaScript 对象 "asciApp"）。
 * 页面报文中的 transcode 决定处理类：配置项 easy.asmi.bridge.package 下的 "A" + transcode。
 */
public class WebViewService {
    public static final String BRIDGE_PACKAGE = "easy.asmi.bridge.package";
    private static final String TAG = WebViewService.class.getSimpleName();

    private final Context context;

    public WebViewService(Context context) {
        this.context = context;
    }

    /**
     * Runs on the web view's bridge thread; the actions switch to the UI thread themselves. Each
     * call gets a new action.
     *
     * @param json 页面报文，如 {"transcode":"1013"}
     * @return 应答报文（json）
     */
    @JavascriptInterface
    public String execute(String json) {
        ReqStream reqStream = new ReqStream(context);
        try {
            // The page's fields land in downbuf, where the getString lookup below finds transcode.
            JsonUtils.str2map(json, reqStream.getDownbuf());
            // With the configured package p and a request {"transcode":"1013"}, the class name is
            // p.A1013.
            String className = AppContext.cfg(context).getString(BRIDGE_PACKAGE) + ".A" + reqStream.getString("transcode");
            IReqAction action = AppContext.newInstance(className);
            // Only AbstractReqAction subclasses get the activity, which is null when the service
            // was built with a non-activity context.
            if (action instanceof AbstractReqAction) {
                ((AbstractReqAction) action).setActivity(reqStream.getActivity());
            }
            action.execute(reqStream);
        } catch (RException e) {
            // A business error's key and message become reasoncode and reasonremark for the page
            // to read.
            reqStream.put("reasoncode", e.getKey());
            reqStream.put("reasonremark", e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "execute: " + e.getMessage(), e);
            // Any other failure, such as no class for the transcode, is logged and reported under
            // code _999998.
            reqStream.putReason(RException._999998, e.getMessage());
        }
        // Reached after success and after either caught failure, so the page gets a JSON answer
        // either way.
        return JsonUtils.map2sjson(reqStream.getUpbuf());
    }
}
