/*
 * Tests bridge transcodes 1011 to 1021 on a standalone page or on the signed-in main screen.
 * call() wraps the inherited bridge helper, drains the main looper so that UI work posted by the
 * action has run, and requires 000000. Every request in this file must therefore succeed. main()
 * returns only once a tab fragment is current, and lastScript reads the JavaScript the activity
 * evaluated last.
 */
package com.ms.iportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.huawei.hms.ml.scan.HmsScan;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.PathUtils;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.facade.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class BridgeActionsTest extends AppTestCase {

    private WebViewActivity page() {
        // Loads the home tab's page, here opened as a standalone page.
        return start(WebViewActivity.class, "url", "app/native/page/home/index.html");
    }

    private MainActivity main() {
        signIn("student");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tabs arrive after sign-in, so the test waits until a fragment is current before
        // using the screen.
        waitFor(() -> activity.getCurrFragment() != null);
        return activity;
    }

    /** Calls the bridge as the page would; returns the reply as a map. */
    private static HashMap call(Activity activity, String json) {
        HashMap reply = bridge(activity, json);
        // Runs the main-thread tasks the action posted, such as view changes and scripts, so the
        // asserts below see their effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000000", reply.getString("reasoncode"));
        return reply;
    }

    private static String lastScript(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void a1011FinishesThePageReturningItsData() {
        WebViewActivity activity = page();
        // Transcode 1011 finishes the page. The result's a-cbdata holds the request's own fields,
        // here name, without transcode and route.
        call(activity, "{\"transcode\":\"1011\",\"route\":\"r\",\"name\":\"v\"}");
        assertTrue(activity.isFinishing());
        Attribute attr = (Attribute) shadowOf(activity).getResultIntent().getSerializableExtra("asmi_attr");
        HashMap cbdata = (HashMap) attr.get("a-cbdata");
        assertEquals("v", cbdata.getString("name"));
        assertFalse(cbdata.containsKey("transcode") || cbdata.containsKey("route"));
    }

    @Test
    public void a1012SwitchesTabByIndexAndByName() {
        MainActivity activity = main();
        // Transcode 1012 switches tabs by index or by tab name. assertOnTab checks that the bar
        // and the shown fragment agree.
        call(activity, "{\"transcode\":\"1012\",\"index\":2}");
        assertOnTab(activity, 2);
        call(activity, "{\"transcode\":\"1012\",\"index\":0}");
        assertOnTab(activity, 0);
        call(activity, "{\"transcode\":\"1012\",\"name\":\"我的\"}");
        assertSame(NavTabs.shared().getTab("我的").getFragment(), activity.getCurrFragment());
        // a badge change re-initialises the bar on the shown tab
        call(activity, "{\"transcode\":\"1029\",\"待办\":\"5\"}");
        call(activity, "{\"transcode\":\"1012\",\"name\":\"首页\"}");
        assertOnTab(activity, 0);
        // re-tapping the shown tab keeps it
        ViewGroup tabs = activity.getBottomNavigationBar().findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(0).performClick();
        assertOnTab(activity, 0);
    }

    /**
     * Checks both the bar's selected position and that the current fragment is the one NavTabs
     * holds for that tab.
     */
    private static void assertOnTab(MainActivity activity, int position) {
        assertEquals(position, activity.getBottomNavigationBar().getCurrentSelectedPosition());
        assertSame(NavTabs.shared().getTab(position).getFragment(), activity.getCurrFragment());
    }

    @Test
    public void infoActionsGiveBaseUrlDeviceIdAndAppInfoWithTheBroadcastToken() {
        MainActivity activity = main();
        // Transcode 1013 gives the server base URL. Transcode 1015 gives the device id that is
        // kept in the shared preferences.
        assertEquals(BASE, call(activity, "{\"transcode\":\"1013\"}").getString("url"));
        String deviceid = call(activity, "{\"transcode\":\"1015\"}").getString("deviceid");
        assertEquals(deviceid, SPUtils.get(activity, "deviceid", ""));
        // a token that arrives by the app broadcast
        activity.sendBroadcast(new Intent("com.ms.iportal.action").setPackage(activity.getPackageName())
                .putExtra("a-route", "a-devicetoken").putExtra("msg", "tok-1"));
        // The token is only known to have arrived once the server holds it for account 10001.
        waitFor(() -> "tok-1".equals(backend.deviceToken("10001")));
        // Transcode 1017 gathers the token, the device id, the signed-in account, the user type
        // "1" and the app version in one reply.
        HashMap info = call(activity, "{\"transcode\":\"1017\"}");
        assertEquals("tok-1", info.getString("devicetoken"));
        assertEquals(deviceid, info.getString("deviceid"));
        assertEquals("10001", info.getString("accountid"));
        assertEquals("1", info.getString("usertype"));
        assertEquals("2.1.3", info.getString("versionName"));
    }

    @Test
    public void a1016BroadcastsAnAppEventToThePages() {
        WebViewActivity activity = page();
        // Transcode 1016 runs app.onAppEvent(<json>,'<route>') in the page and also sends an app
        // broadcast that carries the route.
        call(activity, "{\"transcode\":\"1016\",\"a-route\":\"my-event\",\"k\":\"v\"}");
        String script = lastScript(activity);
        assertTrue(script, script.contains("app.onAppEvent(") && script.contains("\"k\":\"v\"") && script.endsWith(",'my-event')"));
        // only this app receives it
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "my-event".equals(i.getStringExtra("a-route")) && activity.getPackageName().equals(i.getPackage())));
    }

    @Test
    public void a1018LogsOutLocally() {
        MainActivity activity = main();
        // The wait for a non-zero badge makes the reset to 0 below a real change.
        waitFor(() -> AppContext.getBadgeNum() > 0);
        call(activity, "{\"transcode\":\"1018\"}");
        assertEquals(0, AppContext.getBadgeNum());
        assertEquals("", SPUtils.get(activity, "accountid", ""));
        assertEquals("", SPUtils.get(activity, "iportalUserType", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void a1019FromAMainTabShowsOrHidesTheStatusBarPerScroll() {
        MainActivity activity = main();
        activity.onTabReselected("我的");
        shadowOf(Looper.getMainLooper()).idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        call(activity, "{\"transcode\":\"1019\",\"scrollBy\":0,\"height\":300}");
        flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        call(activity, "{\"transcode\":\"1019\",\"scrollBy\":120,\"height\":300}");
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void a1019OnAPageShowsTheMoreMenu() {
        WebViewActivity activity = page();
        // Transcode 1019 on a standalone page with isRightMore stores the menus in the page's
        // attributes and shows the toolbar's first menu item.
        call(activity, "{\"transcode\":\"1019\",\"isRightMore\":true,\"menus\":{\"share\":\"分享\"}}");
        assertEquals("分享", ((HashMap) activity.getAttribute().get("menus")).getString("share"));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).isVisible());
    }

    @Test
    public void a1020ClearsTheCachesOnlyForRouteClear() throws Exception {
        WebViewActivity activity = page();
        File cached = new File(PathUtils.getCacheDir(), "a.txt");
        File down = new File(PathUtils.getDownsDir(), "b.pdf");
        assertTrue(cached.createNewFile() && down.createNewFile());
        // Without route "clear" nothing is deleted. With it, both the cache and the downloads
        // directories are emptied.
        call(activity, "{\"transcode\":\"1020\"}");
        assertTrue(cached.exists());
        call(activity, "{\"transcode\":\"1020\",\"route\":\"clear\"}");
        assertFalse(cached.exists() || down.exists());
    }

    @Test
    public void a1021ByListRequestsThemAndHandsTheResultToThePage() {
        WebViewActivity activity = page();
        // Transcode 1021 with a permissions list requests them under the given request code.
        call(activity, "{\"transcode\":\"1021\",\"requestCode\":7,\"permissions\":[\"" + Manifest.permission.CAMERA + "\"]}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // A denial is reported to app.onRequestPermissionsResult with the overall result, the code
        // and each permission's outcome.
        activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:app.onRequestPermissionsResult(false,7,{\"android.permission.CAMERA\":false})", lastScript(activity));
    }

    @Test
    public void a1021ByCodeOnAMainTabOpensThePickerOrScannerAndReturnsTheResult() throws Exception {
        MainActivity activity = main();
        call(activity, "{\"transcode\":\"1021\",\"requestCode\":1,\"isUpload\":false,\"transcallback\":\"onPick\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        // The picker hands back its paths in select_result. With isUpload false they reach onPick
        // as a JSON array with escaped slashes.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onPick([\"\\/sdcard\\/a.jpg\",\"\\/sdcard\\/b.jpg\"],1,'')", lastScript(activity));
        // scan (2003): camera and storage, then the scanner; its result reaches the page
        call(activity, "{\"transcode\":\"1021\",\"requestCode\":2003,\"scanType\":\"qrCode\"}");
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2003, request.requestCode);
        activity.onRequestPermissionsResult(2003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2003, scanner.requestCode);
        // The scanner's HmsScan in SCAN_RESULT is passed to app.scanCode with true and the scanned
        // text.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("http://x/1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app.scanCode(true,'http://x/1')", lastScript(activity));
        // photo (2), not uploaded: its path reaches the page
        call(activity, "{\"transcode\":\"1021\",\"requestCode\":2,\"isUpload\":false,\"transcallback\":\"onPhoto\"}");
        // The camera permission and mounted external storage are both in place before the
        // permission result, which then opens the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fragment buffers the photo's target path under request 2 as a-path. The test creates
        // that file because the camera result carries no data, so the page gets only this path.
        String photo = activity.getWebViewFragment().getBuffer(2).getString("a-path");
        assertTrue(new File(photo).createNewFile());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onPhoto('" + photo + "',1,'')", lastScript(activity));
    }
}
