/*
 * Shows a web page in an EasyWebView and bridges it to the app, driven by an Attribute taken from
 * AppContext.toAttribute when the activity starts. onCreate reads the flags that shape the toolbar
 * and window, then wires the clients and the asciApp bridge. It resolves the start url, parses its
 * query string into params and loads it. Native code reaches the page only through onCallScript,
 * used by page-load hooks, menu choices, broadcasts and execute. isErrorContent links error
 * handling to progress updates: once set, progress is ignored until loadUrl or reload clears it.
 * finish hands the mutated Attribute back to the caller as the result.
 */
package com.ms.iportal.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ms.asmi.framework.bu.WebViewService;
import com.ms.asmi.framework.controls.EasyProgressBarLoading;
import com.ms.asmi.framework.controls.EasyWebView;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.struct.PositiveButtonEvent;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.DensityUtils;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.buffer.struct.EPair;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.ega.AbstractSysActivity;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.facade.inner.ActivityResult;
import com.ms.iportal.facade.inner.BSDialog;
import com.ms.iportal.facade.inner.FileChooser;
import com.ms.iportal.facade.inner.PermissionResult;
import com.ms.iportal.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * As an IAction, execute runs String data as page script and ignores any other data.
 */
public class WebViewActivity extends AbstractSysActivity implements IAction {
    private final static String TAG = WebViewActivity.class.getSimpleName();

    @BindView(R.id.webView)
    EasyWebView webView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    /**
     * Launch parameters, changed while running (url removed, isRightMore written, a-cbdata added)
     * and returned whole by finish.
     */
    private Attribute attribute;

    /**
     * Set only in onCreateOptionsMenu; isRightMore iterates it, so it must run after the menu is
     * inflated.
     */
    Menu aMenu;

    @BindView(R.id.top_progress)
    EasyProgressBarLoading progress;

    @BindView(R.id.tv_center_badnet)
    TextView textCenterBadnet;

    //是否错误内容
    private boolean isErrorContent = false;

    /**
     * Query parameters of the start url; null when the url has no '?'. onGoBack reads only its
     * canGoBack entry.
     */
    private HashMap params;

    /**
     * False only when the isToolbarBack attribute is "0"; the nav icon is then not set, and the
     * title gets a smaller right margin in isRightMore.
     */
    private boolean isToolbarBack = true;

    /**
     * Set by finish(HashMap) so finish() can add it to the returned attribute.
     */
    private HashMap cbdata;

    /**
     * Lets anonymous classes and lambdas below reach the activity's own loadUrl, reload and
     * finish.
     */
    private final WebViewActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        // Without launch parameters nothing else can be set up, so it shows an error, finishes and
        // returns before any WebView setup.
        if ((attribute = AppContext.toAttribute(this)) == null) {
            AlertHelper.error(this, "输入参数为空.");
            finish();
            return;
        }

        if (attribute.getString("isToolbarBack") != null && "0".equals(attribute.getString("isToolbarBack"))) {
            isToolbarBack = false;
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);//设置导航栏图标
        }
        setSupportActionBar(toolbar);
        String isTitle = attribute.getString("isTitle");
        if (isTitle != null && "0".equals(isTitle)) {
            toolbar.setVisibility(View.GONE);
        }
        String isFullscreen = attribute.getString("isFullscreen");
        if (isFullscreen != null && "1".equals(isFullscreen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Order matters: images are re-enabled, the token injected and app.onAppLoad called
            // with the attribute buffer (url already removed), then the url is recorded before any
            // a-run-js script runs. The window.app guard keeps pages without an app object from
            // throwing.
            public void onPageFinished(WebView view, String url) {
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                CommonUtils.injectToken(self, self);
                String runScript = "javascript: window.app && app.onAppLoad(" + JsonUtils.map2sjson(attribute.getBuffer()) + ") ";
                onCallScript(runScript);
                AppContext.getSessionPools().put(url);
                //加载指定框架脚本
                runScript = attribute.getString("a-run-js");
                if (!Validate.isEmpty(runScript)) {
                    onCallScript(runScript);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return EasyWebView.openForeignPage(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load; no certificate problem is allowed through.
                handler.cancel();
            }

            // Legacy error callback; on M and above errors are handled only by the request-based
            // overload below.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                errorOperation();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error screen; failing images or scripts
                // leave the page shown.
                if (request.isForMainFrame()) errorOperation();
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);
        //桥接应用程序功能服务
        webView.addJavascriptInterface(new WebViewService(this), "asciApp");
        // Toolbar back follows the same rules as the hardware back key.
        toolbar.setNavigationOnClickListener(e -> onGoBack());

        if (attribute != null && !attribute.isEmpty("url")) {
            String url = attribute.getString("url");
            // Removed so the onAppLoad payload sent after the page loads does not repeat the url.
            attribute.getBuffer().remove("url");
            // Example: "page.html?a=1&canGoBack=true" gives params {a:"1", canGoBack:"true"}.
            // Pairs without exactly one '=' such as "flag" or "x=1=2" are skipped, and split
            // always returns at least one element.
            int i = url.lastIndexOf('?');
            if (i != -1) {
                String qs = url.substring(i + 1);
                String[] arr = qs.split("&");
                if (arr != null && arr.length > 0) {
                    params = new HashMap(arr.length);
                    for (String str : arr) {
                        String[] arr2 = str.split("=");
                        if (arr2 != null && arr2.length == 2) {
                            params.put(arr2[0].trim(), arr2[1].trim());
                        }
                    }
                }
            }
            // A relative url like "/m/index.html" is prefixed with the CApp.m_HttpUrl base;
            // anything starting with "http", https included, is used as is.
            if (!url.startsWith("http")) {
                url = CApp.m_HttpUrl(this) + url;
            }
            self.loadUrl(url);
        }

        broadcastReceiver = new MSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppContext.AppAction);
        // Only AppAction broadcasts from inside the app are received; onDestroy unregisters the
        // receiver.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void loadUrl(String url) {
        // Clearing the error flag here lets onProgressChanged drive the progress bar and WebView
        // visibility again.
        isErrorContent = false;
        webView.loadUrl(url);
    }

    public void reload() {
        isErrorContent = false;
        webView.reload();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The more menu shows for "true" in any case or "1"; a missing value defaults to "0",
        // hidden.
        String isMoreNav = attribute.getString("isRightMore", "0");
        isRightMore(isMoreNav.equalsIgnoreCase("true") || isMoreNav.equals("1"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rightmore, menu);
        this.aMenu = menu;
        return true;
    }

    /**
     * 右侧更多按钮的显示与启用(设置标题偏移)
     *
     * @param enable 是否显示更多按钮
     */
    public void isRightMore(boolean enable) {
        // Stored back so the attribute returned by finish carries the current state.
        attribute.put("isRightMore", enable);
        // With the menu shown the title gets a 15dp right margin; hidden, it gets 65dp when the
        // back icon is shown and 15dp otherwise, converted to pixels for this device.
        Toolbar.LayoutParams vlp = (Toolbar.LayoutParams) toolbarTitle.getLayoutParams();
        if (enable) {
            vlp.rightMargin = (int) DensityUtils.dp2px(self, 15f);
            for (int i = 0; i < aMenu.size(); i++) {
                aMenu.getItem(i).setVisible(true);
                aMenu.getItem(i).setEnabled(true);
            }
        } else {
            vlp.rightMargin = (int) DensityUtils.dp2px(self, (isToolbarBack ? 65f : 15f));
            for (int i = 0; i < aMenu.size(); i++) {
                aMenu.getItem(i).setVisible(false);
                aMenu.getItem(i).setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle() != null) {
            HashMap menuData = (HashMap) attribute.get("menus");
            // With no menus map the page handles the tap itself via onRightMoreEvent with no
            // argument.
            if (Validate.isEmpty(menuData)) {
                String runScript = "javascript:app.onRightMoreEvent()";
                onCallScript(runScript);
            } else {
                // Each menus key/value becomes a sheet entry; choosing {"share":"分享"} calls
                // app.onRightMoreEvent({code:'share',title:'分享'}), with both strings escaped for
                // the quoted literal.
                List<EPair> menu = new ArrayList<>();
                for (Map.Entry<String, Object> entry : menuData.entrySet()) {
                    menu.add(new EPair(entry.getKey(), entry.getValue().toString()));
                }
                BSDialog bsDialog = BSDialog.createDialog(this, data -> {
                    if (data != null) {
                        String runScript = "javascript:app.onRightMoreEvent({code:'" + ActivityResult.escapeJsString(data.getKey()) + "',title:'" + ActivityResult.escapeJsString(data.getValue()) + "'})";
                        onCallScript(runScript);
                    }
                });
                bsDialog.show(menu);
            }
        }
        // Every item selection is reported handled.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // The WebView is destroyed first, then the receiver is unregistered before the superclass
        // tears down.
        if (webView != null) webView.destroy();
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public Attribute getAttribute() {
        return attribute;
    }

    /**
     * Back handling in priority order: a page callback named by CApp.K_callbackGoBack decides;
     * otherwise history is used only when canGoBack=true was in the url; otherwise the activity
     * finishes.
     */
    private boolean onGoBack() {
        String callback = attribute.getString(CApp.K_callbackGoBack);
        boolean canGoBack = params != null ? params.getBoolean("canGoBack", false) : false;
        if (!Validate.isEmpty(callback)) {
            final String runScript = "javascript:window." + callback + "()";
            // evaluateJavascript reports a JSON value, so only a boolean true ("true") closes; a
            // string "true" arrives as "\"true\"" and keeps the page open.
            webView.evaluateJavascript(runScript, ret -> {
                Log.d(TAG, "JS Callback REV(" + ret + ")>>" + runScript);
                if ("true".equalsIgnoreCase(ret)) {
                    self.finish();
                }
            });
        } else if (canGoBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            self.finish();
        }
        // Always true, so the back key is consumed even while waiting on the page callback.
        return true;
    }

    /**
     * 调用脚本
     *
     * @param runScript 要执行的脚本
     */
    public void onCallScript(final String runScript) {
        // Posted to the view's UI thread because evaluateJavascript must run there, and broadcasts
        // or the JS bridge may call this from elsewhere; the result is only logged.
        webView.post(() -> webView.evaluateJavascript(runScript, s -> Log.d(TAG, "JS Callback REV(" + s + ")>>" + runScript)));
    }

    public String getUrl() {
        // Never returns null; an empty string stands for no page yet.
        return webView.getUrl() == null ? "" : webView.getUrl();
    }

    @Override
    public void execute(Object sender, Object data) {
        if (data instanceof String) onCallScript((String) data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed here, so the default activity back never runs.
            return onGoBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void errorOperation() {

        // The flag is set before finishOperation so later progress callbacks cannot bring the
        // failed page back into view.
        webView.setVisibility(View.INVISIBLE);

        //开启加载进度条
        if (View.INVISIBLE == progress.getVisibility()) {
            progress.setVisibility(View.VISIBLE);
        }

        isErrorContent = true;

        finishOperation(false);

    }

    private void finishOperation(boolean isShowWeb) {

        /**true 显示web-view;否则隐藏;*/
        if (isShowWeb) {
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.INVISIBLE);
        }

        // The bar jumps to full before fading, for both success and failure.
        progress.setNormalProgress(100f, 100f);
        textCenterBadnet.setVisibility(isShowWeb ? View.INVISIBLE : View.VISIBLE);
        // Tapping the bad-network text hides it and reloads, which clears isErrorContent.
        textCenterBadnet.setOnClickListener((listener) -> {
            textCenterBadnet.setVisibility(View.INVISIBLE);
            self.reload();
        });

        hideProgressWithAnim();
    }

    private void hideProgressWithAnim() {
        AnimationSet dismissAnim = getDismissAnim(this);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only when the fade ends, so the bar stays visible throughout the
                // animation.
                progress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progress.startAnimation(dismissAnim);
    }

    private AnimationSet getDismissAnim(Context mContext) {
        AnimationSet dismissAnim = new AnimationSet(mContext, null);
        // Fades from fully opaque to transparent over 1000 ms.
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(1000);
        dismissAnim.addAnimation(alpha);
        return dismissAnim;
    }

    class WebChromeClient extends android.webkit.WebChromeClient {

        /**
         * Returning true hands filePathCallback to FileChooser, which must invoke it, as WebView
         * expects once this returns true.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            FileChooser.onExec(self, filePathCallback, fileChooserParams.getAcceptTypes(), fileChooserParams.getMode());
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Returning true stops WebView's own console logging.
            Log.d("iPortal", "[" + cm.message() + "](From line " + cm.lineNumber() + " of " + cm.sourceId() + ")");
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page's script stays blocked until result.confirm() runs when the user taps the
            // button.
            AlertHelper.show(self, "提示", message, new PositiveButtonEvent("确认", (dialog, which) -> {
                dialog.dismiss();
                result.confirm();
            }));
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles that look like a url or file name are skipped and the previous title stays;
            // "index.html" and "a/b" are ignored, and titles containing "网页无法打开" clear it.
            if (title != null && !title.startsWith("http") && !title.contains("/") && !title.endsWith("html") && !title.endsWith("jsp")) {
                if (title.contains("网页无法打开")) {
                    toolbarTitle.setText("");
                } else {
                    toolbarTitle.setText(title.trim());
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //错误情况下,直接返回
            if (isErrorContent) {
                return;
            }

            //隐藏
            if (textCenterBadnet.getVisibility() == View.VISIBLE) {
                textCenterBadnet.setVisibility(View.INVISIBLE);
            }

            //开启加载进度条
            if (View.INVISIBLE == progress.getVisibility()) {
                progress.setVisibility(View.VISIBLE);
            }

            //完成后处理
            if (newProgress >= 100) {
                finishOperation(true);
            } else {
                progress.setNormalProgress(newProgress, 100);
            }
        }
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onRequestPermissionsResult(int requestCode, boolean permissionGranted, Map<String, Boolean> rets) {
        PermissionResult.onExec(this, requestCode, permissionGranted, rets);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResult.onExec(this, requestCode, resultCode, data);
    }

    /**
     * 接收应用广播并转发给页面脚本
     */
    public class MSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts without a-route are ignored.
            if (bundle != null && bundle.getString("a-route") != null) {
                String route = bundle.getString("a-route");
                String json = bundle.getString("a-json");
                Log.i(TAG, "MSBroadcastReceiver onReceive>>a-route:" + route + ",a-json" + json);
                // a-json is inserted raw as a script expression and a-route inside quotes; route
                // "x" with json {"k":1} runs app.onAppEvent({"k":1},'x').
                final String runScript = "javascript:window.app && app.onAppEvent && app.onAppEvent(&data,'&a-route')".replace("&data", json).replace("&a-route", route);
                onCallScript(runScript);
            }
        }
    }

    public void finish(HashMap cbdata) {
        // Stored before finishing so finish() adds it to the returned attribute as a-cbdata.
        this.cbdata = cbdata;
        finish();
    }

    @Override
    public void finish() {
        if (cbdata != null) {
            attribute.put("a-cbdata", cbdata);
        }
        // The result is RESULT_OK with the whole attribute under "asmi_attr", whether the page
        // finished it or the user backed out.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("asmi_attr", attribute);
        this.setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }
}
