/*
 * Checks WebViewActivity through its Robolectric web view shadow, which loads nothing, so the
 * tests call the web view and chrome clients by hand. Intent extras set the url, toolbar, full
 * screen, menus and back callback. Page scripts are read by draining the main looper with scripts,
 * and bottom-sheet menus are answered with choose, which the other screen tests reuse. The cases
 * cover the scripts run after a page finishes, the right-more menu event, the back callback and
 * returned result, the bad-network view and JavaScript alerts, file choosing by system picker,
 * camera and gallery, and which links leave for the browser.
 */
package com.ms.iportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.HashMap;
import com.ms.iportal.activity.WebViewActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends AppTestCase {

    @Test
    public void loadsThePageAndOnFinishInjectsTheTokenAndCallsOnAppLoad() {
        WebViewActivity activity = start("url", "pages/a.html?canGoBack=true", "isTitle", "0",
                "isToolbarBack", "0", "isFullscreen", "1", "a-run-js", "javascript:init()");
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // A relative url is loaded under BASE.
        assertEquals(BASE + "pages/a.html?canGoBack=true", web.getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertNull(toolbar.getNavigationIcon());
        assertFalse(toolbar.getMenu().getItem(0).isVisible());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The shadow never fires page callbacks, so onPageFinished is called directly with the
        // loaded url.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        List<String> scripts = scripts(web);
        // Order matters: first the token, then the onAppLoad call, then the a-run-js extra exactly
        // as given.
        assertEquals(3, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).startsWith("window['a-token']=") && scripts.get(0).contains("deviceid"));
        assertTrue(scripts.get(1).contains("app.onAppLoad({"));
        assertEquals("javascript:init()", scripts.get(2));

        web.setCanGoBack(true);
        // With canGoBack true, back steps back in the page once and the screen stays open; the
        // null event must not be read.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreMenuGivesRightMoreEventWithTheChosenMenu() {
        HashMap menus = new HashMap();
        menus.put("share", "分享");
        String url = "http://localhost:18080/b.html";
        WebViewActivity activity = start("url", url, "isRightMore", "1", "menus", menus);
        WebView webView = activity.findViewById(R.id.webView);
        // An absolute url is loaded unchanged, without BASE.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
        activity.onOptionsItemSelected(toolbar.getMenu().getItem(0));
        choose(0);
        // The chosen row's key becomes code and its label becomes title.
        assertEquals("javascript:app.onRightMoreEvent({code:'share',title:'分享'})", scripts(shadowOf(webView)).get(0));
    }

    @Test
    public void goBackAsksTheCallbackAndFinishingReturnsTheAttributesWithCbdata() {
        WebViewActivity activity = start("url", "c.html", "callbackGoBack", "onBack");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("javascript:window.onBack()", web.getLastEvaluatedJavascript());
        // Answering false for the page's onBack keeps the screen open.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertFalse(activity.isFinishing());

        HashMap cbdata = new HashMap();
        cbdata.put("a-succ", "true");
        activity.finish(cbdata);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Attribute attr = (Attribute) shadowOf(activity).getResultIntent().getSerializableExtra("asmi_attr");
        // assertSame requires that the result holds the very map passed to finish.
        assertSame(cbdata, attr.get("a-cbdata"));
    }

    @Test
    public void badNetworkViewReloadsOnTapAndJsAlertsAreDialogs() {
        WebViewActivity activity = start("url", "d.html");
        WebView webView = activity.findViewById(R.id.webView);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the main frame, which
        // here switches the screen to the bad-network view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(BASE), new WebResourceError() {
            public int getErrorCode() { return -2; }

            public CharSequence getDescription() { return ""; }
        });
        TextView badnet = activity.findViewById(R.id.tv_center_badnet);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, badnet.getVisibility());
        badnet.performClick();
        assertEquals(View.INVISIBLE, badnet.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        boolean[] confirmed = {false};
        // JsResult calls this receiver when it is confirmed or cancelled; confirm makes getResult
        // true.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "保存成功", result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle so any work the click posts runs before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void fileInputsGoToTheFileChooser() throws Exception {
        WebViewActivity activity = start("url", "e.html");
        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.webView)).getWebChromeClient();
        // Each chooser answer is added in turn: index 0 is the document, 1 the camera photo and 2
        // the gallery pick.
        List<Uri[]> values = new ArrayList<>();

        // not an image: only "文件", the system picker
        chrome.onShowFileChooser(null, values::add, new Params("application/pdf"));
        // choose returns the row count, so 1 means the sheet offered only the file row.
        assertEquals(1, choose(0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri doc = Uri.parse("content://docs/1");
        // receiveResult delivers the result to the activity under the request code the pick intent
        // was started with.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        assertArrayEquals(new Uri[]{doc}, values.get(0));

        // an image: "相机" (permission request 2)
        chrome.onShowFileChooser(null, values::add, new Params("image/*"));
        // Image types get three rows.
        assertEquals(3, choose(0));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant and mounted external storage are set before the permission result so the
        // camera path can go on.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        // Buffer 2 keeps the state of request 2; a-path is the file the camera is to write.
        File photo = new File(activity.getBuffer(2).getString("a-path"));
        photo.createNewFile();
        // With null data, the photo is found through the saved path, not through the result
        // intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(values.get(1)[0].toString().endsWith(photo.getName()));

        // "图库" (permission request 1)
        chrome.onShowFileChooser(null, values::add, new Params("image/*"));
        choose(1);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{0});
        ArrayList<String> chosen = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // The gallery returns paths under select_result; picking the camera's file gives the same
        // uri the camera did.
        assertArrayEquals(values.get(1), values.get(2));
    }

    @Test
    public void linksOffTheAppsServerOpenInTheBrowserAndMixedScriptsAreBlocked() {
        WebViewActivity activity = start("url", "pages/a.html");
        WebView webView = activity.findViewById(R.id.webView);
        // Compatibility mode lets an https page load some http content while blocking riskier
        // kinds such as scripts.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        // the page's web view and a tab's: the bridge stays with the app's own pages
        WebView tab = new com.ms.iportal.controls.EasyWebView(activity).findViewById(R.id.frameWebView);
        for (WebView view : new WebView[]{webView, tab}) {
            WebViewClient client = shadowOf(view).getWebViewClient();
            // false leaves the app's own page to load inside the view; true marks the link as
            // handled by opening the browser.
            assertFalse(client.shouldOverrideUrlLoading(view, mainFrame(BASE + "pages/b.html")));
            assertTrue(client.shouldOverrideUrlLoading(view, mainFrame("https://example.org/news")));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://example.org/news", browser.getDataString());
        }
    }

    private static WebResourceRequest mainFrame(String url) {
        // Every method returning Uri, such as getUrl, gives the url and the rest answer true, so
        // isForMainFrame holds and the request reads as a main-frame load.
        return (WebResourceRequest) Proxy.newProxyInstance(WebViewActivityTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getReturnType() == Uri.class ? Uri.parse(url) : true);
    }

    private WebViewActivity start(Object... kv) {
        // kv alternates extra names and values.
        return start(WebViewActivity.class, kv);
    }

    /** Runs the posted tasks one by one, collecting the scripts given to the page. */
    private static List<String> scripts(ShadowWebView web) {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            String last = web.getLastEvaluatedJavascript();
            looper.runOneTask();
            // Compares references, so a task that evaluates two scripts records only the second.
            if (web.getLastEvaluatedJavascript() != last) scripts.add(web.getLastEvaluatedJavascript());
        }
        return scripts;
    }

    /** Taps a row of the bottom-sheet menu shown last; returns how many rows it had. */
    static int choose(int row) {
        // Idle first so the sheet posted by the tap is shown.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        int count = list.getAdapter().getItemCount();
        // The row index is a child index, so the row must already be laid out.
        list.getChildAt(row).performClick();
        return count;
    }

    /**
     * Only the accept type varies; the mode is a single-file open, and no intent is built.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        private final String accept;

        Params(String accept) {
            this.accept = accept;
        }

        public int getMode() { return MODE_OPEN; }

        public String[] getAcceptTypes() { return new String[]{accept}; }

        public boolean isCaptureEnabled() { return false; }

        public CharSequence getTitle() { return null; }

        public String getFilenameHint() { return null; }

        public Intent createIntent() { return null; }
    }
}
