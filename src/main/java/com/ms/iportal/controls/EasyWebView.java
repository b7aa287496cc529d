/*
 * A FrameLayout that wraps the framework web view with a top progress bar and a tap-to-retry
 * bad-network text, all inflated from control_webview. Loads start with loadUrl or reload, which
 * clear the error flag. The chrome client then drives the progress bar up to 100, and the view
 * client turns a main-frame load error into the error screen; after that, progress updates are
 * ignored until the next load. When a page finishes, the token is injected, the page's
 * app.onAppLoad() is called and the URL is put into the session pools. Through IAction, String
 * data is run as page script.
 */
package com.ms.iportal.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ms.asmi.framework.bu.WebViewService;
import com.ms.asmi.framework.controls.EasyProgressBarLoading;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.struct.PositiveButtonEvent;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.iportal.R;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.facade.inner.FileChooser;
import com.ms.iportal.utils.CommonUtils;

/**
 * WebView
 */
public class EasyWebView extends FrameLayout implements IAction {
    private static final String TAG = EasyWebView.class.getSimpleName();

    private com.ms.asmi.framework.controls.EasyWebView webView;
    private EasyProgressBarLoading progress;
    private TextView textCenterBadnet;
    /**
     * Set by errorOperation and cleared by loadUrl and reload; while it is true, onProgressChanged
     * leaves the error screen alone.
     */
    private boolean isErrorContent = false;

    /**
     * 构造器
     * @param context Context
     */
    public EasyWebView(Context context) {
        this(context, null);
    }

    /**
     * 构造器
     * @param context Context
     * @param attrs Attr 原始资素
     */
    public EasyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造器
     * @param context Context
     * @param attrs Attr 原始资素
     */
    public EasyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView();
    }

    /**
     * 初始化WebView
     */
    private void setupWebView() {
        // Inflating with this as the root attaches control_webview's children directly to this
        // FrameLayout, so the three ids looked up below must exist in that layout.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.control_webview, this);
        webView = view.findViewById(R.id.frameWebView);
        progress = view.findViewById(R.id.top_progress);
        textCenterBadnet = view.findViewById(R.id.text_center_badnet);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets an HTTPS page load some HTTP sub-resources
            // instead of blocking all of them.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Automatic image loading is switched back on only if it is off when the page
                // finishes.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                CommonUtils.injectToken(EasyWebView.this, EasyWebView.this);
                String runScript = "javascript:app.onAppLoad()";
                onCallScript(runScript);
                AppContext.getSessionPools().put(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Link handling goes to the framework's static openForeignPage; if it returns
                // true, the WebView does not load the link itself.
                return com.ms.asmi.framework.controls.EasyWebView.openForeignPage(view, request);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request, so that page or resource is not
                // loaded.
                sslErrorHandler.cancel();
            }

            @Override
            @Deprecated
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the newer overload below handles errors, and its super call passes
                // main-frame errors on to this method, so returning here keeps errorOperation from
                // running twice.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    return;
                }
                errorOperation();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as images or scripts are ignored; only a failure of
                // the main frame brings up the error screen.
                if (request.isForMainFrame()) {
                    errorOperation();
                }
            }
        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Page scripts reach the WebViewService object under the name asciApp.
        webView.addJavascriptInterface(new WebViewService(getContext()), "asciApp");
    }

    /**
     * 加载页面
     * @param url String
     */
    public void loadUrl(String url) {
        isErrorContent = false;
        webView.loadUrl(url);
    }

    /**
     * 重新加载
     */
    public void reload() {
        isErrorContent = false;
        webView.reload();
    }

    /**
     * 当前URL
     * @return String
     */
    public String getUrl() {
        // Returns an empty string instead of null before any page has loaded.
        return webView.getUrl() == null ? "" : webView.getUrl();
    }

    /**
     * 执行JS脚本
     * @param script 脚本内容
     * @param resultCallback 响应函数
     */
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    /**
     * WebView Client
     */
    class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app handles the chooser; the callback is
            // handed to FileChooser together with the page's accept types and mode.
            FileChooser.onExec(getContext(), filePathCallback, fileChooserParams.getAcceptTypes(), fileChooserParams.getMode());
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Console output goes to logcat with the tag iPortal; returning true marks the message
            // as handled.
            Log.d("iPortal", "["+ message.message() + "]" +
                    "(From line " + message.lineNumber() + " of " + message.sourceId() +")");
            return true;
        }

        /**
         * 拦截js弹出框
         * @param view 父类View
         * @param url  url
         * @param message 提示消息
         * @param result 响应
         * @return true
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The cast requires this view to be created with an Activity context, otherwise it
            // throws ClassCastException; the page waits on the alert until the button calls
            // result.confirm().
            AlertHelper.show( (Activity)getContext(),"提示", message, new PositiveButtonEvent("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    result.confirm();
                }
            }));
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // After an error, no progress value may hide the bad-network text or show the page
            // again until a new load clears the flag.
            if(isErrorContent) {
                return;
            }
            if(textCenterBadnet.getVisibility()==VISIBLE) {
                textCenterBadnet.setVisibility(INVISIBLE);
            }
            // The bar is hidden at the end of each fade, so every new load has to make it visible
            // again here.
            if(INVISIBLE == progress.getVisibility()){
                progress.setVisibility(VISIBLE);
            }
            // For example, 40 sets the bar to 40 of 100, while 100 calls finishOperation(true),
            // which shows the page and fades the bar out.
            if(newProgress >= 100) {
                finishOperation(true);
            } else {
                progress.setNormalProgress(newProgress, 100);
            }
        }
    }

    /**
     * 错误提示界面
     */
    private void errorOperation() {
        webView.setVisibility(INVISIBLE);
        if(INVISIBLE == progress.getVisibility()){
            progress.setVisibility(VISIBLE);
        }
        // The flag is set before finishOperation so that later onProgressChanged calls return
        // early and keep the error screen.
        isErrorContent = true;
        finishOperation(false);
    }

    /**
     * 完成操作
     * @param flag 正确 true
     */
    private void finishOperation(boolean flag) {
        if (flag) {
            webView.setVisibility(VISIBLE);
        } else {
            webView.setVisibility(INVISIBLE);
        }
        // The bar is filled before it fades, on success and on failure alike.
        progress.setNormalProgress(100, 100);
        textCenterBadnet.setVisibility(flag?INVISIBLE:VISIBLE);
        // A tap hides the text and reloads, and reload clears isErrorContent so progress updates
        // take effect again; the listener is replaced on every call.
        textCenterBadnet.setOnClickListener( e -> {
            textCenterBadnet.setVisibility(INVISIBLE);
            reload();
        });
        hideProgressWithAnim();
    }

    /**
     * 隐藏进度条(动画)
     */
    private void hideProgressWithAnim() {
        AnimationSet animation = getDismissAnim(getContext());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Nothing to do
            }

            public void onAnimationRepeat(Animation animation) {
                // Nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the bar at the end of the fade is what lets onProgressChanged find it
                // INVISIBLE and show it on the next load.
                progress.setVisibility(INVISIBLE);
            }
        });
        progress.startAnimation(animation);
    }

    /**
     * 得到Dismiss的动画
     * @param context Context
     * @return AnimationSet
     */
    private AnimationSet getDismissAnim(Context context) {
        AnimationSet dismissAnim = new AnimationSet(context, null);
        // Fades from fully opaque to transparent over 1000 ms.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(1000);
        dismissAnim.addAnimation(aa);
        return dismissAnim;
    }

    @Override
    public void execute(Object sender, Object data) {
        // Non-String data, null included, is ignored.
        if(data!=null && data instanceof String) {
            onCallScript((String)data);
        }
    }

    /**
     * 执行JS脚本
     * @param runScript
     */
    public void onCallScript(String runScript) {
        // The script's result is only logged and nothing is returned to the caller; WebView calls
        // like this one must run on the UI thread, which is why WebViewFragment posts there first.
        webView.evaluateJavascript(runScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String ret) {
                Log.d(TAG, "Callback REV(" + ret + ")");
            }
        });
    }

    /**
     * 是不是错误页面
     * @return true ot false
     */
    public boolean isErrorContent() {
        return this.isErrorContent;
    }
}
