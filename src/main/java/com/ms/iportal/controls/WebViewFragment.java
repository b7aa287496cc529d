/*
 * A fragment that shows one page in an EasyWebView, with an optional toolbar title. Callers set
 * the URL and the title through setUrl and setToolbarTitle before the view is created;
 * onCreateView then fills in the device id and loads the page. Scripts arrive through execute or
 * onCallScript and run on the UI thread. Permission and activity results are passed, together with
 * this fragment, to PermissionResult and ActivityResult.
 */
package com.ms.iportal.controls;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.ega.AbstractAppFragment;
import com.ms.iportal.egi.IWebView;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.facade.inner.ActivityResult;
import com.ms.iportal.facade.inner.PermissionResult;

import java.util.Map;

/**
 * 显示网页的Fragment
 * <p>
 * *权限请求返回、Activit返回都放在Fragment中，方便在Fragment中接受返回
 */
public class WebViewFragment extends AbstractAppFragment implements IWebView, IAction {

    private final static String TAG = WebViewFragment.class.getName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.webView)
    EasyWebView webView;

    // 页面传参
    String title;

    // 页面传参
    String url;

    @Override
    public View onCreateView() {
        View view = inflateView(R.layout.fragment_webview);
        ButterKnife.bind(this, view);
        // Without a title, the toolbar keeps the visibility set in the layout.
        if (!Validate.isEmpty(title)) {
            toolbar.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }
        if (url != null) {
            // For example, "page?id={deviceid}" gets the device id in place of the placeholder;
            // because it does not start with "http", it then goes through CApp.m_HttpUrl before
            // loading, while http and https addresses load as given.
            url = url.replace("{deviceid}", AppContext.getDeviceId());
            if (url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                url = CApp.m_HttpUrl(getContext(), url);
                webView.loadUrl(url);
            }
        }
        return view;
    }

    /**
     * Defaults to true and is read back through isStatusbar; scrollBy stays null until execute
     * receives a ReqStream.
     */
    boolean statusbar = true;
    Integer scrollBy = null;
    /**
     * 执行JS脚本
     * @param runScript
     */
    public void onCallScript(String runScript) {
        // Does nothing when the fragment has no activity or the view is not yet bound; the webView
        // check runs on the UI thread.
        if(this.activity!=null) {
            this.activity.runOnUiThread(()->{
                if(webView!=null) {
                    webView.evaluateJavascript(runScript, (ret)-> {
                        Log.d(TAG, "JS Callback REV(" + ret + ") >>" + runScript);
                    });
                }
            });
        }
    }

    @Override
    public void execute(Object sender, Object data) {
        // A ReqStream works only when the host activity is a MainActivity, because it is cast
        // without a check.
        if(data instanceof String) {
            onCallScript((String)data);
        } else if(data instanceof ReqStream) {
            // 页面滚动(A1019): 记录位置并重新处理状态栏
            scrollBy = ((ReqStream)data).getInteger("scrollBy");
            ((MainActivity)activity).onTabSelected(((MainActivity)activity).getBottomNavigationBar().getCurrentSelectedPosition());
        }
    }

    /**
     * 检查URL，是否重新加载
     */
    @Override
    public void onCheckView() {
        // Only an error screen is reloaded; a page that loaded normally is left as it is.
        if(webView != null && webView.isErrorContent()) {
            webView.reload();
        }
    }

    /**
     * Fragment请求权限结果处理
     * @param requestCode 请求代码
     * @param granted 同意授权
     * @param permissions 权限列表
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, boolean granted, Map<String, Boolean> permissions) {
        PermissionResult.onExec(this, requestCode, granted, permissions);
    }

    /**
     * Fragment的Activit返回处理
     * @param req Request Code
     * @param resp Response Code
     * @param data Intent Data
     */
    @Override
    public void onActivityResult(int req, int resp, Intent data) {
        ActivityResult.onExec(this, req, resp, data);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public EasyWebView getWebView() {
        return webView;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setToolbarTitle(String title) {
        this.title = title;
    }

    public void setStatusbar(boolean statusbar) {
        this.statusbar = statusbar;
    }

    public boolean isStatusbar() {
        return statusbar;
    }

    public Integer getScrollBy() {
        return scrollBy;
    }

    @Override
    public void reload() {
        // Throws NullPointerException if called before onCreateView has bound the web view.
        webView.reload();
    }
}
