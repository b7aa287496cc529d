/*
 * Checks two push paths. A Huawei token from HWPushService is stored under the deviceToken
 * preference, registered with the backend for account 10001, and returned to pages by the asciApp
 * bridge for transcode 1017. At start-up the app starts NoticeService on other makers, but for
 * HUAWEI it leaves the start to the main screen, which then starts HWPushService.
 */
package com.ms.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.ms.asmi.framework.bu.WebViewService;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.facade.Appmain;
import com.ms.iportal.service.HWPushService;
import com.ms.iportal.service.NoticeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class PushTest extends AppTestCase {

    @Test
    public void aNewHuaweiTokenIsSavedAndShownToPages() {
        signIn("student");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> NavTabs.shared().navTabs.size() == 4);
        // get() hands back the created service so onNewToken can be called on it directly.
        Robolectric.buildService(HWPushService.class).create().get().onNewToken("hw-token-1");
        waitFor(() -> "hw-token-1".equals(SPUtils.get(activity, "deviceToken", "")));
        assertEquals("hw-token-1", backend.deviceToken("10001"));
        WebView page = activity.getWebViewFragment().getWebView().findViewById(R.id.frameWebView);
        WebViewService asciApp = (WebViewService) shadowOf(page).getJavascriptInterface("asciApp");
        // execute takes a JSON request; transcode 1017 answers with the stored token in its
        // devicetoken field.
        assertEquals("hw-token-1", JsonUtils.str2map(asciApp.execute("{\"transcode\":\"1017\"}")).getString("devicetoken"));
    }

    @Test
    public void startPicksThePushChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService also removes this entry, so the null below reflects only the
        // second start-up.
        assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowBuild.setManufacturer("HUAWEI");
        ((Appmain) app).onInitialize();
        assertNull(shadowOf(app).getNextStartedService());
        // there the main screen starts HWPushService once it knows the account
        signIn("student");
        Robolectric.buildActivity(MainActivity.class).setup();
        // peek leaves the entry in place for the assertion that follows.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(HWPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
