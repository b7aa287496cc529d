/*
 * Exercises bridge transcodes 1022 to 1034 and 1099 under Robolectric. Each test sends a JSON
 * request through the inherited bridge helper to a WebViewActivity page or to the signed-in
 * MainActivity. It then checks the reply's reasoncode, the activities started and the JavaScript
 * the activity evaluated afterwards. main() keeps its controller in mainScreen so that closeMain
 * can tear the screen down after every test. Work that finishes later, such as server refreshes,
 * downloads, uploads and callbacks, is polled with waitFor, and lastJs reads the last evaluated
 * script.
 */
package com.ms.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.utils.ShareUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BridgeActions2Test extends AppTestCase {

    /**
     * Opens a standalone page without signing in; the upload test calls signIn itself before using
     * it.
     */
    private static WebViewActivity page() {
        return start(WebViewActivity.class, "url", "app/page.html");
    }

    /**
     * Set only by main(). In tests that use page() alone it stays null, and closeMain then does
     * nothing.
     */
    private ActivityController<MainActivity> mainScreen;

    /** The student's main screen once 507098 has set its badges. */
    private MainActivity main() {
        // Signing in has to come before setup, because a main screen started without an account
        // opens the login page instead of the tabs.
        signIn("student");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // The wait needs both the tab list and the 通知 badge of "2". This way every test starts
        // from the server's initial counts instead of racing the first refresh.
        waitFor(() -> !NavTabs.shared().navTabs.isEmpty() && "2".equals(badge("通知")));
        return mainScreen.get();
    }

    /** Stops the main screen's heartbeat and web socket, which would outlive the test. */
    @After
    public void closeMain() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
    }

    /**
     * Reads the label from the shared NavTabs model, while shown() reads the bottom bar's view.
     * Tests check both so that a model change that never reached the bar still fails.
     */
    private static String badge(String tab) {
        return NavTabs.shared().getTab(tab).getBadgeLabel();
    }

    /** The badge text the bottom bar shows on the tab at index. */
    private static String shown(MainActivity main, int index) {
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // Looks up the badge inside the child at index of the item container, so index follows bar
        // order. Index 2 is the third tab, 待办, in the student's list 首页, 通知, 待办, 我的.
        return ((TextView) tabs.getChildAt(index).findViewById(R.id.fixed_bottom_navigation_badge)).getText().toString();
    }

    private static void ok(HashMap reply) {
        // Uses the whole reply map as the failure message, so a rejected call shows every field
        // the bridge returned.
        assertEquals(reply.toString(), "000000", reply.getString("reasoncode"));
    }

    private static String lastJs(Activity a) {
        String js = shadowOf(webView(a)).getLastEvaluatedJavascript();
        // Gives "" instead of null before any script has run, so the contains and startsWith
        // checks inside waitFor lambdas need no null test.
        return js == null ? "" : js;
    }

    @Test
    public void badgesAreSetReadAndRefreshedFromTheServer() {
        MainActivity main = main();
        // Transcode 1029 takes badge values from the request's keys. The appicon value becomes the
        // app badge count, and tab 2 (待办) shows "7".
        ok(bridge(main, "{\"transcode\":\"1029\",\"通知\":\"0\",\"待办\":\"7\",\"appicon\":\"7\"}"));
        assertEquals(7, AppContext.getBadgeNum());
        assertEquals("7", shown(main, 2));
        // Transcode 1028 reads every tab's badge plus appicon. A tab with no badge, 首页, comes back
        // as "".
        HashMap read = bridge(main, "{\"transcode\":\"1028\"}");
        assertEquals("0", read.getString("通知"));
        assertEquals("7", read.getString("待办"));
        assertEquals("", read.getString("首页"));
        assertEquals("7", read.getString("appicon"));

        // Transcode 1024 asks the server again and answers at once; the counts arrive later. The
        // server's 通知 2 and 待办 1 give the app badge 2 + 1 = 3, and tab 2 drops from "7" to "1".
        ok(bridge(main, "{\"transcode\":\"1024\"}"));
        waitFor(() -> "1".equals(badge("待办")) && AppContext.getBadgeNum() == 3);
        assertEquals("2", badge("通知"));
        assertEquals("1", shown(main, 2));
    }

    @Test
    public void backToLoginClosesThePagesAboveTheMainScreen() {
        MainActivity main = main();
        WebViewActivity page = page();
        // Transcode 1022 is sent from a page stacked above the main screen. The page finishes, and
        // the login page is started from the main screen, not from the page.
        ok(bridge(page, "{\"transcode\":\"1022\"}"));
        assertTrue(page.isFinishing());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The login page is started for result with request code 2001, and its intent carries the
        // login URL in the asmi_attr Attribute.
        assertEquals(2001, login.requestCode);
        assertTrue(((Attribute) login.intent.getSerializableExtra("asmi_attr")).getString("url").contains("native-login.html"));
        assertEquals("", SPUtils.get(main, "accountid", ""));
    }

    @Test
    public void soundAndVibrationAskForThePermissionFirst() {
        WebViewActivity page = page();
        // VIBRATE is not granted yet, so the call still answers 000000 but asks for the permission
        // with request code 5 instead of vibrating.
        ok(bridge(page, "{\"transcode\":\"1023\",\"isVibration\":\"1\"}"));
        assertEquals(5, shadowOf(page).getLastRequestedPermission().requestCode);

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        // Once the permission is granted, the same request makes the vibrator run for 500 ms.
        ok(bridge(page, "{\"transcode\":\"1023\",\"isVibration\":\"1\",\"isSound\":\"1\"}"));
        assertEquals(500, shadowOf((Vibrator) page.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void goBackCallbackAsksThePageBeforeClosing() {
        WebViewActivity page = page();
        // Transcode 1025 stores the name of a page function. Back is then turned into a call to
        // window.onBack(), and the page stays open.
        ok(bridge(page, "{\"transcode\":\"1025\",\"callbackGoBack\":\"onBack\"}"));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:window.onBack()", lastJs(page));
        assertFalse(page.isFinishing());
    }

    @Test
    public void bottomSheetRowsAnswerThePage() {
        WebViewActivity page = page();
        // Transcode 1026 builds a bottom sheet with one row for each entry of the menus object,
        // two here.
        ok(bridge(page, "{\"transcode\":\"1026\",\"menus\":{\"share\":\"分享\",\"star\":\"收藏\"}}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView rows = sheet.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Creates a holder of view type 0 and binds position 1. The test does not assume which key
        // sits there: it reads the key back from the row's tag and checks the title that belongs
        // to it.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        // The click's script reaches the page later. By the time it does, the sheet has been
        // dismissed.
        waitFor(() -> lastJs(page).contains("app.onRightMoreEvent"));
        String key = String.valueOf(row.itemView.getTag());
        assertTrue(lastJs(page).contains("code:'" + key + "',title:'" + ("share".equals(key) ? "分享" : "收藏") + "'"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void urlOpensOutsideAndWithoutUrlIsRefused() {
        WebViewActivity page = page();
        // Transcode 1027 hands the URL to the system as an ACTION_VIEW intent instead of loading
        // it in the page.
        ok(bridge(page, "{\"transcode\":\"1027\",\"url\":\"https://example.org/a\"}"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());

        // Without a url the bridge answers 999897 and starts nothing.
        assertEquals("999897", bridge(page, "{\"transcode\":\"1027\"}").getString("reasoncode"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void downloadStoresAndOpensTheFileOrReportsTheError() throws Exception {
        WebViewActivity page = page();
        // Transcode 1030 answers at once and downloads in the background. The wait is on the
        // opening intent, which comes after the callback script has run.
        ok(bridge(page, "{\"transcode\":\"1030\",\"url\":\"files/welcome.txt\",\"transcallback\":\"onDown\"}"));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The success callback has the form window.onDown('<stored path>',1,''), and group 1
        // captures the stored file's path.
        Matcher m = Pattern.compile("window.onDown\\('(.+)',1,''\\)").matcher(lastJs(page));
        assertTrue(lastJs(page), m.matches());
        // The stored file must match, byte for byte as text, the source file under the server's
        // files directory.
        assertEquals(Files.readString(Paths.get("stubs/server/files/welcome.txt")), Files.readString(Paths.get(m.group(1))));
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The file is opened through the app's FileProvider authority with its MIME type,
        // text/plain for a .txt file.
        assertEquals(BuildConfig.APPLICATION_ID + ".fileprovider", open.getData().getAuthority());

        // A missing file is still accepted with 000000. The failure arrives only through the
        // callback, with an empty path, status 0 and a message beginning 下载文件失败(.
        ok(bridge(page, "{\"transcode\":\"1030\",\"url\":\"files/missing.txt\",\"transcallback\":\"onDown\"}"));
        waitFor(() -> lastJs(page).startsWith("window.onDown('',0,'下载文件失败("));
    }

    /** Waits for the upload's reply in the page and reads the first stored file back from the stand-in. */
    private static String uploaded(Activity a, String callback) throws Exception {
        // Stops waiting on a success script that starts with window.<callback>({, or on a script
        // containing ",0.0,'", so a failed upload ends the wait and the match below prints it.
        waitFor(() -> lastJs(a).startsWith("window." + callback + "({") || lastJs(a).contains(",0.0,'"));
        // Success means a JSON object, then 1.0, then an empty message. Group 1 is the JSON
        // object.
        Matcher m = Pattern.compile("window." + callback + "\\((\\{.*\\}),1.0,''\\)").matcher(lastJs(a));
        assertTrue(lastJs(a), m.matches());
        // Takes files[0].path from the reply, fetches it from BASE and decodes the body as UTF-8.
        String path = ((HashMap) JsonUtils.str2map(m.group(1)).getList("files").get(0)).getString("path");
        try (InputStream in = new URL(BASE + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void uploadedAndPickedFilesAreStoredByTheServer() throws Exception {
        // Unlike the other page tests, this one signs in before opening the page.
        signIn("student");
        WebViewActivity page = page();
        File file = new File(page.getCacheDir(), "note.txt");
        Files.writeString(file.toPath(), "课表备注");
        // Transcode 1031 uploads the local files listed in paths. The page learns the outcome
        // through the onUp callback.
        ok(bridge(page, "{\"transcode\":\"1031\",\"transcallback\":\"onUp\",\"paths\":[\"" + file + "\"]}"));
        assertEquals("课表备注", uploaded(page, "onUp"));

        ok(bridge(page, "{\"transcode\":\"1032\",\"transcallback\":\"onPick\"}"));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // Transcode 1032 opens a picker. The chosen file's content URI, made by ShareUtils, is
        // uploaded and reported to onPick.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ShareUtils.getUriForFile(file)));
        assertEquals("课表备注", uploaded(page, "onPick"));
    }

    /** On the main screen (whose web socket also sends scripts) the paths are handed back at once. */
    @Test
    public void pickedFilesReturnTheirPathsToTheTab() throws Exception {
        MainActivity main = main();
        File file = new File(main.getCacheDir(), "pick.txt");
        Files.writeString(file.toPath(), "picked");
        // With isUpload false the picked file is not sent. neataTypes becomes the picker's
        // EXTRA_MIME_TYPES, and the request code is 2002.
        ok(bridge(main, "{\"transcode\":\"1032\",\"transcallback\":\"onPick\",\"isUpload\":false,\"neataTypes\":[\"text/plain\"]}"));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2002, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("text/plain", pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ShareUtils.getUriForFile(file)));
        // The paths come back as a JSON array with escaped slashes, so the test turns "\/" back
        // into "/" before reading the file.
        Matcher m = Pattern.compile("window.onPick\\(\\[\"(.+)\"\\],1,''\\)").matcher(lastJs(main));
        assertTrue(lastJs(main), m.matches());
        assertEquals("picked", Files.readString(Paths.get(m.group(1).replace("\\/", "/"))));
    }

    @Test
    public void preferencesAreSetAndRead() {
        WebViewActivity page = page();
        SPUtils.put(page, "campus", "east");
        // With a-route set, term is stored and the empty value for campus removes the earlier
        // "east". Reading campus with the default "none" then gives "none".
        ok(bridge(page, "{\"transcode\":\"1034\",\"a-route\":\"set\",\"transcallback\":\"onSet\",\"properties\":{\"term\":\"2026-1\",\"campus\":\"\"}}"));
        assertEquals("2026-1", SPUtils.get(page, "term", ""));
        assertEquals("none", SPUtils.get(page, "campus", "none"));
        waitFor(() -> lastJs(page).equals("window.onSet(true)"));

        ok(bridge(page, "{\"transcode\":\"1034\",\"a-route\":\"get\",\"transcallback\":\"onGet\",\"properties\":[\"term\",\"campus\"]}"));
        waitFor(() -> lastJs(page).startsWith("window.onGet("));
        // With a-route get, every requested key is returned: term as stored and campus, now
        // absent, as "".
        assertEquals("window.onGet(true,{\"term\":\"2026-1\",\"campus\":\"\"})", lastJs(page));
    }

    @Test
    public void nativeScreenOpensAndItsResultReachesThePage() {
        WebViewActivity page = page();
        ok(bridge(page, "{\"transcode\":\"1099\",\"namespace\":\"activity://.activity.WebViewActivity?url=app/b.html\",\"requestCode\":\"7\",\"transcallback\":\"onDone\"}"));
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(7, opened.requestCode);
        Attribute attr = (Attribute) opened.intent.getSerializableExtra("asmi_attr");
        assertEquals("app/b.html", attr.getString("url"));
        WebViewActivity next = Robolectric.buildActivity(WebViewActivity.class, opened.intent).setup().get();
        HashMap cbdata = new HashMap();
        cbdata.put("a-succ", "true");
        cbdata.put("score", "90");
        // The opened screen finishes with a-succ and score. The result is handed back to the first
        // page as the opened screen produced it.
        next.finish(cbdata);
        shadowOf(page).receiveResult(opened.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        waitFor(() -> lastJs(page).startsWith("javascript:window.onDone("));
        // a-succ becomes the first argument, and the remaining fields, {"score":"90"}, become the
        // third.
        assertEquals("javascript:window.onDone(true,window,{\"score\":\"90\"})", lastJs(page));

        // A missing namespace answers 999899, and a namespace whose class cannot be found answers
        // 999998.
        assertEquals("999899", bridge(page, "{\"transcode\":\"1099\"}").getString("reasoncode"));
        assertEquals("999998", bridge(page, "{\"transcode\":\"1099\",\"namespace\":\"activity://.app.common.Nothing\"}").getString("reasoncode"));
    }
}
