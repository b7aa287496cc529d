/*
 * Tests how MainActivity starts and keeps its tabs. Sign-in state and user type decide whether
 * tabs, the login page, a toast or an error dialog appear. Badge counts reach the tabs through
 * a-nav-event app broadcasts that come either from the server request or from the web socket. The
 * lifecycle is reported as a-appstate broadcasts. The helpers read these broadcasts from the
 * application's shadow, and script() reads each tab's web view.
 */
package com.ms.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.buffer.struct.NavTabItem;
import com.ms.iportal.controls.WebViewFragment;
import com.ms.iportal.facade.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startSignsInAndShowsTheTabsOfTheUserType() {
        signIn("student");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 通知 badge of "2" shows that the server's counts have been applied.
        waitFor(() -> NavTabs.shared().getTab("通知") != null && "2".equals(NavTabs.shared().getTab("通知").getBadgeLabel()));
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < NavTabs.shared().getLength(); i++) {
            tabs.add(NavTabs.shared().getIndex(i) + "(" + NavTabs.shared().getTab(i).getBadgeLabel() + ")");
        }
        String page = shadowOf((WebView) activity.findViewById(R.id.frameWebView)).getLastLoadedUrl();
        System.out.println("first screen: tabs " + tabs + ", page of the first tab " + page);
        // A tab without a count shows its label as null.
        assertEquals("[首页(null), 通知(2), 待办(1), 我的(null)]", tabs.toString());
        assertTrue(page.startsWith(BASE + "app/native/page/home/index.html"));
    }

    @Test
    public void notSignedInOpensTheLoginPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login page is started for result, so the test can later feed the result back as
        // request 2001.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        Attribute attr = (Attribute) started.getSerializableExtra("asmi_attr");
        assertTrue(attr.getString("url").contains("native-login.html"));
        // the page signs in, then returns (request 2001): the screen reloads
        signIn("student");
        // After the login page returns while signed in, the screen loads the four tabs and shows
        // the bar.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> NavTabs.shared().navTabs.size() == 4);
        assertEquals(View.VISIBLE, activity.getBottomNavigationBar().getVisibility());
    }

    @Test
    public void userTypesWithoutTabsAreReported() {
        // An unknown user type gives a toast, and the type is not saved.
        signIn("nobody");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户类型不存在，请与管理员联系.", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.get(activity, "iportalUserType", ""));
        // "9" has no tab file
        signIn("visitor");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("用户类型文件不存在，请与管理员联系.", message.getText().toString());
        // When the user type has no tab file, an error dialog is shown and no tabs are loaded.
        assertTrue(NavTabs.shared().navTabs.isEmpty());
        // the type is not kept: the next start asks again rather than failing
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
    }

    @Test
    public void navEventSetsTheBadgesAndAnUnchangedCountLeavesTheBar() {
        signIn("student");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The total 3 is the sum of 通知 2 and 待办 1. navEvents(true) counts only the broadcasts sent
        // by the server request.
        waitFor(() -> AppContext.getBadgeNum() == 3 && navEvents(true) == 1);
        assertEquals("2", NavTabs.shared().getTab("通知").getBadgeLabel());
        assertEquals("1", NavTabs.shared().getTab("待办").getBadgeLabel());
        // the same counts again: the tabs of the bar are not built anew
        ViewGroup items = activity.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        View tab = items.getChildAt(0);
        // Sending the same counts again must keep the existing tab view objects. assertSame shows
        // that the bar was not rebuilt.
        activity.onNavEvent();
        waitFor(() -> navEvents(true) == 2);
        assertSame(tab, items.getChildAt(0));
    }

    @Test
    public void webSocketNavEventSetsTheBadgesAndIsRebroadcast() {
        signIn("student");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppContext.getBadgeNum() == 3 && navEvents(false) >= 1);
        // Clears every status and the app badge so that a total of 3 afterwards can only come from
        // the reconnect.
        for (NavTabItem item : NavTabs.shared().navTabs.values()) item.setStatus(0);
        AppContext.setBadgeNum(0);
        long before = navEvents(false);
        controller.get().onWSClose();
        controller.get().onWSConnect();
        // the stand-in sends the account's a-nav-event on connect
        waitFor(() -> AppContext.getBadgeNum() == 3 && navEvents(false) > before);
        assertEquals("2", NavTabs.shared().getTab("通知").getBadgeLabel());
        // closed while still connecting: it closes once it opens
        controller.get().onWSClose();
        controller.get().onWSConnect();
        // Reads the private client field, so the connection that is still opening is the one
        // expected to end closed.
        WebSocketClient connecting = ReflectionHelpers.getField(controller.get(), "webSocketClient");
        controller.get().onWSClose();
        waitFor(connecting::isClosed);
        controller.pause().stop().destroy();
    }

    @Test
    public void lifecycleBroadcastsAppStateAndEventsReachEveryTab() {
        signIn("student");
        // Counts the timer threads before the screen starts, so the end of the test can check the
        // heartbeat's timer was released.
        long timers = timerThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> NavTabs.shared().navTabs.size() == 4);
        // Selects tab 1 so that both tab 0 and tab 1 have a page that can receive the event.
        activity.getBottomNavigationBar().selectTab(1);
        Intent event = new Intent(AppContext.AppAction).setPackage(activity.getPackageName())
                .putExtra("a-route", "a-test").putExtra("a-json", "{n:1}");
        waitFor(() -> {
            // The broadcast is sent again on every poll, because a tab's page may not be ready for
            // the first one.
            activity.sendBroadcast(event);
            return script(0).contains("app.onAppEvent({n:1},'a-test')") && script(1).contains("app.onAppEvent({n:1},'a-test')");
        });
        // Back on the main screen is consumed and moves the task to the back instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // The lifecycle gives one state per step: setup gives appActive, pause appHangup, stop
        // appBackground, restart and resume appForeground then appActive, and destroy appExit.
        assertEquals("[{state:'appActive'}, {state:'appHangup'}, {state:'appBackground'}, {state:'appForeground'}, {state:'appActive'}, "
                + "{state:'appHangup'}, {state:'appBackground'}, {state:'appExit'}]", sent("a-appstate").toString());
        // the heartbeat's timer ends with the screen
        waitFor(() -> timerThreads() == timers);
    }

    private static String script(int tab) {
        // Reads the last script evaluated in the web view of the tab's WebViewFragment; a null
        // script becomes the text "null".
        WebViewFragment page = (WebViewFragment) NavTabs.shared().getTab(tab).getFragment();
        return String.valueOf(shadowOf((WebView) page.getWebView().findViewById(R.id.frameWebView)).getLastEvaluatedJavascript());
    }

    private static long timerThreads() {
        // Counts threads whose names start with "Timer-", the default name java.util.Timer gives
        // its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The a-json of the app broadcasts of the route, in order. */
    private static List<String> sent(String route) {
        List<String> jsons = new ArrayList<>();
        // Walks a copy of the recorded broadcasts in the order they were sent, keeping the a-json
        // of those whose a-route matches.
        for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (route.equals(i.getStringExtra("a-route"))) jsons.add(i.getStringExtra("a-json"));
        }
        return jsons;
    }

    /** How many a-nav-event broadcasts came from 507098 (with its reason code) or else from the web socket. */
    private static long navEvents(boolean fromTask) {
        return sent("a-nav-event").stream().filter(j -> j.contains("reasoncode") == fromTask).count();
    }
}
