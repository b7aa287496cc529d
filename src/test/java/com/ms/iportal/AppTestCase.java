package com.ms.iportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.ms.asmi.framework.bu.WebViewService;
import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.facade.AppContext;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Runs the app in Robolectric against the backend stand-in (started once, reset before each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String BASE = "http://127.0.0.1:18080/";
    protected static BackendServer backend;

    @Before
    public void resetBackend() throws Exception {
        if (backend == null) backend = BackendServer.start(18080, 18081);
        backend.reset();
        // the app keeps these in statics, which outlive one test's application
        NavTabs.shared().clear();
        Activities.shared().activities.clear();
        AppContext.getSessionPools().clear();
        // FileProvider caches its roots, which lie in each test's own folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Signs the account in at the stand-in and hands its session to the app, as the login page does. */
    protected String signIn(String account) {
        String sid = backend.signIn(account, "123456");
        AppContext.getSessionPools().put(BASE, sid);
        return sid;
    }

    /** Starts a screen with its attributes (key, value, ...) under "asmi_attr", as AppContext.startCmp does. */
    protected static <T extends Activity> T start(Class<T> screen, Object... keyValues) {
        Attribute attr = new Attribute();
        for (int i = 0; i < keyValues.length; i += 2) attr.put((String) keyValues[i], keyValues[i + 1]);
        return Robolectric.buildActivity(screen, new Intent().putExtra("asmi_attr", attr)).setup().get();
    }

    /** The web view of a page, or of the main screen's current tab. */
    protected static WebView webView(Activity activity) {
        if (activity instanceof MainActivity)
            return ((MainActivity) activity).getWebViewFragment().getWebView().findViewById(R.id.frameWebView);
        return activity.findViewById(R.id.webView);
    }

    /** Calls the bridge object "asciApp" as the page would; returns the reply as a map. */
    protected static HashMap bridge(Activity activity, String json) {
        return JsonUtils.str2map(((WebViewService) shadowOf(webView(activity)).getJavascriptInterface("asciApp")).execute(json));
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
