/*
 * WebView set up for reuse from XML. The constructor enables JavaScript, DOM storage and zoom
 * gestures without on-screen controls, records each finished page URL in the session pool, and
 * exposes a WebViewService to pages as asciApp. Debuggable builds skip the cache and allow remote
 * content debugging. loadUrl plants the ISMOBILE and DEVICEID cookies on the URL's base address
 * before loading. Main-frame navigations to http(s) addresses outside the application's base URL
 * go to an external viewer through openForeignPage.
 */
package com.ms.asmi.framework.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.asmi.framework.bu.WebViewService;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.AppUtils;
import com.ms.asmi.framework.util.Typecast;
import com.ms.asmi.framework.util.Validate;

/**
 * 以重用webview为思路，制作了此类。可以在xml中直接支持
 */
public class EasyWebView extends WebView {
    public EasyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSettings = this.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        //隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);

        this.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each completed page URL is added to the session pool, so later code can tell
                // which addresses were loaded.
                AppContext.getSessionPools().put(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops this WebView from loading the request; false lets it
                // continue.
                return openForeignPage(view, request);
            }
        });

        //调试模式
        if (AppUtils.isApkDebugable(this.getContext())) {
            //不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Remote content debugging exists only from KitKat on, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Pages reach the service's exposed methods through the asciApp JavaScript object.
        this.addJavascriptInterface(new WebViewService(this.getContext()), "asciApp");
    }

    @Override
    public void loadUrl(String url) {
        // Cookies are set only when hosted by an Activity and the URL is non-empty; otherwise the
        // URL loads with no cookie changes.
        if (this.getContext() instanceof Activity && !Validate.isEmpty(url)) {
            String aurl = getBaseUrl(url);
            // Both cookies are skipped when the CookieManager is not accepting cookies.
            if(CookieManager.getInstance().acceptCookie()) {
                CookieManager.getInstance().setCookie(aurl, "ISMOBILE=true");
                CookieManager.getInstance().setCookie(aurl,"DEVICEID=" + AppContext.getDeviceId());
                // flush writes the cookies to storage at once, and is called only above Lollipop
                // (API 22 and up).
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                }
            }
        }
        super.loadUrl(url);
    }

    /**
     * 页面(asciApp 可用)跳往本应用服务地址以外的 http(s) 页面时，交给系统浏览器打开
     * @return 是否已交出(WebView 不再加载)
     */
    public static boolean openForeignPage(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // The startsWith("http") check matches both http and https. Sub-frame requests, other
        // schemes and URLs under the base URL all return false and stay in the WebView.
        if (!request.isForMainFrame() || !url.startsWith("http") || url.startsWith(AppContext.getBaseURL(view.getContext()))) {
            return false;
        }
        // An ACTION_VIEW intent with the request URL lets the system pick an app to open it.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        return true;
    }

    /**
     * 获取基础url
     * @param url 完整的url
     * @return 基础url
     */
    private String getBaseUrl(String url){
        return Typecast.getBaseUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
