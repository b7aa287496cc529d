/*
 * Hosts the app's bottom-tab shell. It resolves the user type and account id from shared
 * preferences or, failing that, from a server task, then reads a "<userType>.json" asset that
 * lists the tabs, creates each tab's fragment by class name and registers it in the shared NavTabs
 * registry. While tabs exist it keeps one WebSocket per account, kept alive by a 5-second
 * heartbeat timer and dropped in onStop, onDestroy, onLogin or when the socket closes or fails.
 * Badge counts come from the navigation-event task or from socket messages and reach
 * onNavEvent(HashMap), which updates tab status on the UI thread. Lifecycle changes and socket
 * messages are rebroadcast as in-package intents, and MSBroadcastReceiver turns each into a
 * JavaScript call on every web-view tab.
 */
package com.ms.iportal.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.egi.INavEvent;
import com.ms.asmi.framework.egi.ITask;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.struct.Alerts;
import com.ms.asmi.framework.struct.EValue;
import com.ms.asmi.framework.struct.Processprompt;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.asmi.framework.util.Typecast;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.buffer.Surestream;
import com.ms.iportal.buffer.struct.NavTabItem;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.controls.WebViewFragment;
import com.ms.iportal.ega.AbstractAppFragment;
import com.ms.iportal.ega.AbstractSysActivity;
import com.ms.iportal.egi.IWebView;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.service.HWPushService;
import com.ms.iportal.utils.ActivityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class MainActivity extends AbstractSysActivity
        implements BottomNavigationBar.OnTabSelectedListener, INavEvent, IAction {
    /**
     * Used as the log tag everywhere, including inside the timer task, the token thread and the
     * socket callbacks.
     */
    final static String TAG = MainActivity.class.getSimpleName();

    BottomNavigationBar bottomNavigationBar;
    /**
     * The fragment last passed to switchFragment. It is compared by identity to skip redundant
     * transactions and is the fragment hidden when another is shown.
     */
    AbstractAppFragment currFragment;
    /**
     * Written by the token thread in onTokenHUAWEI and by the receiver on the "a-devicetoken"
     * route; read through getDeviceToken.
     */
    private String deviceToken;
    /**
     * Both are cached in shared preferences and cleared by onLogin. An empty or "0" user type, or
     * an empty account id, makes onLoaded fetch them again. accountid is also the last path
     * segment of the socket URI.
     */
    private String userType, accountid;
    /**
     * Volatile because the socket callbacks run on the client's own thread and compare themselves
     * with this field to learn whether they are still the current connection. Null means no
     * connection is held.
     */
    private volatile WebSocketClient webSocketClient;
    /**
     * Set in onStop and cleared in onStart, so the heartbeat sends nothing while the activity is
     * stopped.
     */
    private boolean isOnStop = false;
    private Timer timer;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppContext.setMainActivity(this);
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setInActiveColor(R.color.darkgrey);
        // Read before onLoaded, because onLoaded decides from these values whether a server
        // round-trip is needed.
        userType = SPUtils.get(this, CApp.K_UserType, "");
        accountid = SPUtils.get(this, CApp.K_Accountid, "");
        onLoaded();
        // 定时任务
        timer = new Timer();
        // Runs on the Timer's own thread, starting at once (delay 0) and repeating every 5 * 1000
        // ms. It is skipped while stopped or before any tab exists. Because onWSConnect first
        // reopens a closed socket, the heartbeat also serves as the reconnect loop.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isOnStop || NavTabs.shared().navTabs.isEmpty()) return;
                try {
                    HashMap msg = new HashMap();
                    msg.put("route", "heartbeat");
                    onWSConnect().respWSWrite(msg);
                } catch (Exception ex) {
                    Log.e(TAG, "TimerTask Exception(" + ex.getMessage() + ")", ex);
                }
            }
        };
        timer.schedule(task, 0, 5 * 1000);
        // 注册推送
        onToken();
        // 注册广播接收者
        broadcastReceiver = new MSBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppContext.AppAction);
        // Not exported, and sendAppBroadcast sets the package, so these intents stay inside this
        // app.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart.");
        this.isOnStop = false;
        super.onStart();
        // On later starts this refreshes badge counts from the server. On the first start the
        // registry is still empty, because onLoaded fills it, possibly after a server task.
        if (!NavTabs.shared().navTabs.isEmpty()) {
            onNavEvent();
        }
        // The state broadcasts follow the lifecycle: appActive on start, appHangup on pause when
        // AppContext reports the app is not running, appBackground on stop, appForeground on
        // restart and appExit on destroy. Each JSON text, for example {state:'appActive'}, is
        // pasted into the page script unchanged by the receiver.
        this.sendAppBroadcast("a-appstate", "{state:'&state'}".replace("&state", "appActive"));
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume.");
        super.onResume();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, on each resume.
        manager.cancelAll();
        onCheckViews();
        if (!NavTabs.shared().navTabs.isEmpty()) {
            // Reopens the socket that onStop closed, but only once tabs exist.
            onWSConnect();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause.");
        super.onPause();
        if (!AppContext.isAppRunning()) {
            this.sendAppBroadcast("a-appstate", "{state:'&state'}".replace("&state", "appHangup"));
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop.");
        super.onStop();
        // The flag is set before the socket closes, so heartbeats that run afterwards return
        // without reconnecting.
        this.isOnStop = true;
        onWSClose();
        this.sendAppBroadcast("a-appstate", "{state:'&state'}".replace("&state", "appBackground"));
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart.");
        super.onRestart();
        this.sendAppBroadcast("a-appstate", "{state:'&state'}".replace("&state", "appForeground"));
    }

    @Override
    public void onDestroy() {
        try {
            Log.d(TAG, "begin onDestroy.");
            // The timer is cancelled before the socket closes so that no heartbeat reopens it.
            // super.onDestroy runs in finally even if a step here throws.
            timer.cancel();
            onWSClose();
            this.sendAppBroadcast("a-appstate", "{state:'&state'}".replace("&state", "appExit"));
            this.unregisterReceiver(broadcastReceiver);
            Log.d(TAG, "end onDestroy()");
        } finally {
            super.onDestroy();
        }
    }

    protected void onToken() {
        // Push registration needs a known account id and runs only when the manufacturer string is
        // exactly "HUAWEI". onLoaded calls this again once the account has been fetched.
        if (Validate.isEmpty(AppContext.getAccountID())) return;
        if ("HUAWEI".equals(Build.MANUFACTURER)) {
            onTokenHUAWEI();
        }
    }

    protected void onTokenHUAWEI() {
        Intent intent = new Intent(this, HWPushService.class);
        startService(intent);

        // The token lookup runs off the main thread. Only its presence is logged, never its value,
        // and only a non-empty token is saved.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                    deviceToken = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");

                    Log.i(TAG, "onTokenHUAWEI>>" + (TextUtils.isEmpty(deviceToken) ? "empty" : "received"));
                    if (!TextUtils.isEmpty(deviceToken)) {
                        AppContext.saveDeviceToken(MainActivity.this, deviceToken);
                    }
                } catch (ApiException ex) {
                    Log.e(TAG, "onTokenHUAWEI(" + ex.getMessage() + ")", ex);
                }
            }
        }.start();
    }

    /**
     * Logout path. It clears the cached identity and the badge, removes the stored token, user
     * type and account id from both this context and the application context, and closes the
     * socket. It then opens the login page, whose result returns with K_RequestCode_2001;
     * onActivityResult answers that by calling onLoaded.
     */
    public void onLogin() {
        this.accountid = null;
        this.userType = null;
        AppContext.setBadgeNum(0);
        SPUtils.remove(new Context[]{this, AppContext.getApplication()}
                , CApp.K_DeviceToken
                , CApp.K_UserType
                , CApp.K_Accountid);
        onWSClose();
        AppContext.startActivityForResult(this, WebViewActivity.class
                , CApp.K_RequestCode_2001, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                , new EValue("url", "jsp.action?transcode=101001&path=app/native/page/common/native-login.html")
                , new EValue("isToolbarBack", "0"));
    }

    protected void onLoaded() {
        // Identity is fetched when the user type is empty or "0", or the account id is empty.
        // Otherwise the tabs are built at once from the cached values.
        if (Validate.isEmpty(this.userType) || "0".equals(this.userType) || Validate.isEmpty(this.accountid)) {
            ITask<Surestream> task = AppContext.createTask(this, "507097"
                    , (succ, ss) -> {
                        if (succ) {
                            this.userType = ss.getString("usertype");
                            String accid = ss.getString(CApp.K_Accountid, "");
                            // A different account closes the socket, because its URI ends with the
                            // old id; loadForNavTab later opens one for the new id. For example,
                            // cached "" and fetched "A1" closes it.
                            if (!accid.equals(this.accountid)) {
                                onWSClose();
                            }
                            this.accountid = accid;
                            // A missing or "0" user type shows an alert and stops here: no tabs
                            // are built and nothing is stored.
                            if (Validate.isEmpty(this.userType) || "0".equals(this.userType)) {
                                AlertHelper.show(this, "用户类型不存在，请与管理员联系.");
                                return;
                            }
                            // Tabs are built before the values are stored, and onToken and
                            // onNavEvent run last so the badge refresh lands on the new tabs.
                            loadForNavTab();
                            SPUtils.put(this, CApp.K_UserType, this.userType);
                            SPUtils.put(this, CApp.K_Accountid, this.accountid);
                            onToken();
                            onNavEvent();
                        }
                    });
            task.execute();
        } else {
            loadForNavTab();
        }
    }

    /**
     * Lets each tab re-check its view on resume. An exception from one fragment ends the loop for
     * the rest and is only logged.
     */
    protected void onCheckViews() {
        try {
            for (Map.Entry<String, NavTabItem> entry :
                    NavTabs.shared().navTabs.entrySet()) {
                entry.getValue().getFragment().onCheckView();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onCheckView(" + ex.getMessage() + ")", ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing, so the activity stays alive;
        // its socket closes later in onStop.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds every tab. The bar is hidden and cleared and the registry emptied. The asset named
     * after the user type (for user type "2", "2.json") is then parsed into a list of maps, and a
     * missing asset becomes an RWarn carrying its message.
     */
    public void loadForNavTab() {
        bottomNavigationBar.setVisibility(View.GONE);
        bottomNavigationBar.clearAll();
        NavTabs.shared().clear();
        List<HashMap> navs;
        InputStream inputStream = null;
        try {
            try {
                inputStream = getAssets().open(this.userType + ".json");
                String json = IOUtils.toString(inputStream, "utf-8");
                navs = JsonUtils.str2list(json);
            } catch (IOException e) {
                throw new RWarn(RWarn._999897, "用户类型文件不存在，请与管理员联系.");
            }
        } finally {
            // closeQuietly also accepts the null stream left behind when open itself failed.
            IOUtils.closeQuietly(inputStream);
        }
        // Each clsName must name an AbstractAppFragment subclass with a no-arg constructor.
        // Web-view fragments get rpath as their URL, and fulltitle as the toolbar title when it is
        // non-empty; statusBar defaults to true. Any failure alerts and returns, keeping the items
        // already added while the bar stays hidden.
        for (HashMap item : navs) {
            String clsName = item.getString("clsName");
            String title = item.getString("title");
            String fulltitle = item.getString("fulltitle");
            String imageName = item.getString("imageName");
            String rpath = item.getString("rpath");
            Integer eventState = item.getInt("eventState");
            Boolean statusBar = item.getBoolean("statusBar", true);
            NavTabItem tabItem = new NavTabItem();
            try {
                AbstractAppFragment appFragment = (AbstractAppFragment) Class.forName(clsName).newInstance();
                if (appFragment instanceof IWebView) {
                    ((IWebView) appFragment).setUrl(rpath);
                    if (!Validate.isEmpty(fulltitle)) {
                        ((IWebView) appFragment).setToolbarTitle(fulltitle);
                    }
                }
                if (appFragment instanceof WebViewFragment) {
                    ((WebViewFragment) appFragment).setStatusbar(statusBar);
                }
                tabItem.setFragment(appFragment);
            } catch (Exception ex) {
                String err = "加载(" + clsName + ")错" + ",remark(" + ex.getMessage() + ")";
                Log.e(TAG, err, ex);
                AlertHelper.error(this, err);
                return;
            }
            BottomNavigationItem bni = new BottomNavigationItem(AppContext.getDrawResId(imageName), title)
                    .setActiveColorResource(R.color.colorPrimaryDark);
            tabItem.setNavigationItem(bni);
            // Registered under title and eventState; eventState is the key that
            // onNavEvent(HashMap) looks up through getEventTab. Items are added to the bar in list
            // order, and getTab and getIndex are given bar positions.
            NavTabs.shared().put(title, eventState, tabItem);
            bottomNavigationBar.addItem(bni);
        }
        bottomNavigationBar.setVisibility(View.VISIBLE);
        bottomNavigationBar.initialise();
        bottomNavigationBar.setTabSelectedListener(this);
        // selectTab(0) fires onTabSelected for the first tab, which performs the first fragment
        // transaction. The socket opens last, once tabs exist.
        bottomNavigationBar.selectTab(0);
        onWSConnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, boolean ret, Map<String, Boolean> permissions) {
        // Permission results go to the selected tab, which is cast to WebViewFragment.
        getWebViewFragment().onRequestPermissionsResult(requestCode, ret, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login page's result re-runs onLoaded. Every other result goes to the selected
        // web-view tab.
        if (requestCode == CApp.K_RequestCode_2001) {
            onLoaded();
        } else {
            getWebViewFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The status bar is shown when the fragment asks for it. Otherwise it is hidden only when
     * getScrollBy is exactly 0, and shown for null or any other value: statusBar false with
     * scrollBy 0 hides it, scrollBy 40 shows it. Other fragment types leave it untouched.
     */
    private void switchFragment(Fragment fromFragment, AbstractAppFragment nextFragment) {
        // 状态栏的处理
        if (nextFragment instanceof WebViewFragment) {
            if (((WebViewFragment) nextFragment).isStatusbar()) {
                ActivityUtils.showStatusbar(this);
            } else {
                Integer scrollBy = ((WebViewFragment) nextFragment).getScrollBy();
                if (scrollBy != null && scrollBy == 0) {
                    ActivityUtils.hideStatusbar(this);
                } else {
                    ActivityUtils.showStatusbar(this);
                }
            }
        }
        // A transaction runs only when the fragment changes. The first visit adds it to
        // R.id.frameLayout, later visits show it, and the previous fragment is hidden, not
        // removed, so its state survives. onCheckView still runs when the same fragment is
        // selected again.
        if (currFragment != nextFragment) {
            currFragment = nextFragment;
            if (nextFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!nextFragment.isAdded()) {
                    if (fromFragment != null) {
                        transaction.hide(fromFragment);
                    }
                    transaction.add(R.id.frameLayout, nextFragment).commit();
                } else {
                    if (fromFragment != null) {
                        transaction.hide(fromFragment);
                    }
                    transaction.show(nextFragment).commit();
                }
            }
        }
        nextFragment.onCheckView();
    }

    public WebViewFragment getWebViewFragment() {
        // Uses the bar's selected position as the registry index and assumes that tab holds a
        // WebViewFragment.
        return (WebViewFragment) NavTabs.shared().getTab(bottomNavigationBar.getCurrentSelectedPosition()).getFragment();
    }

    @Override
    public void onTabSelected(int position) {
        NavTabItem tabItem = NavTabs.shared().getTab(position);
        AbstractAppFragment appFragment = tabItem.getFragment();
        switchFragment(currFragment, appFragment);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
        // Re-initialising redraws the bar. selectTab then fires onTabSelected again, and
        // switchFragment skips the transaction for the same fragment but still calls onCheckView.
        bottomNavigationBar.initialise();
        if (position >= 0) {
            bottomNavigationBar.selectTab(position);// 立即触发onTabSelected事件.
        }
    }

    public void onTabReselected(String name) {
        bottomNavigationBar.initialise();
        // Looks the tab up by its title. A negative index selects nothing.
        int position = NavTabs.shared().getIndex(name);
        if (position >= 0) {
            bottomNavigationBar.selectTab(position);// 立即触发onTabSelected事件.
        }
    }

    public AbstractAppFragment getCurrFragment() {
        return currFragment;
    }

    @Override
    public void onNavEvent() {
        // Skipped without an account id. Alerts and the progress prompt are turned off so this
        // background refresh shows no dialog. On success the events go to onNavEvent, and the
        // whole download buffer is rebroadcast as "a-nav-event".
        if (Validate.isEmpty(AppContext.getAccountID())) return;
        ITask<Surestream> task = AppContext.createTask(getApplicationContext(), "507098"
                , (succ, ss) -> {
                    if (succ) {
                        HashMap events = ss.getMap("events");
                        this.onNavEvent(events);
                        sendAppBroadcast("a-nav-event", JsonUtils.map2sjson(ss.getDownbuf()));
                    }
                });
        task.surestream().esbconfig().setAlerts(Alerts.NONE);
        task.surestream().esbconfig().setProcessprompt(Processprompt.None);
        task.execute();
    }

    @Override
    public synchronized void onNavEvent(HashMap eventState) {
        if (eventState != null) {
            bottomNavigationBar.post(() -> {
                boolean isInit = true;
                int position = bottomNavigationBar.getCurrentSelectedPosition();
                int badgeNum = 0;
                for (Map.Entry<String, Object> entry :
                        eventState.entrySet()) {
                    NavTabItem tabItem = NavTabs.shared().getEventTab(Typecast.getInt(entry.getKey()));
                    if (tabItem != null) {
                        Integer currCount = ((HashMap) entry.getValue()).getInt("totalCount");
                        if (!tabItem.setStatus(currCount)) {
                            isInit = false;
                        }
                        if (currCount != null) {
                            badgeNum += currCount;
                        }
                    }
                    if (!isInit) {
                        bottomNavigationBar.setFirstSelectedPosition(position);
                        bottomNavigationBar.initialise();
                    }
                }
                AppContext.setBadgeNum(badgeNum);
            });
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public BottomNavigationBar getBottomNavigationBar() {
        return bottomNavigationBar;
    }

    /**
     * The route and JSON travel as the "a-route" and "a-json" extras that MSBroadcastReceiver
     * reads, and the intent is restricted to this package.
     */
    private void sendAppBroadcast(String route, String json) {
        Intent intent = new Intent();
        intent.setAction(AppContext.AppAction);
        intent.setPackage(getPackageName());
        intent.putExtra("a-route", route);
        intent.putExtra("a-json", json);
        sendBroadcast(intent);
    }

    /**
     * Opens a socket only when the account id is known and no open client is held; the URI is the
     * CApp base plus "socketAction/507100/" plus the account id. It is synchronized with onWSClose
     * so they do not interleave. connect() is asynchronous, so the socket may not be open yet on
     * return. Throwables are logged, never rethrown, and this is returned for chaining.
     */
    public synchronized MainActivity onWSConnect() {
        try {
            if (!Validate.isEmpty(this.accountid) && (this.webSocketClient == null || this.webSocketClient.isClosed())) {
                URI uri = null;
                try {
                    uri = new URI(CApp.m_WebSocketUrl(this) + "socketAction/507100/" + this.accountid);
                } catch (URISyntaxException e) {
                    Log.e(TAG, "URISyntaxException(" + e.getMessage() + "),", e);
                }
                this.webSocketClient = new WebSocketClient(uri) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.i(TAG, "ws onOpen.");
                        // onWSClose dropped it while it was still connecting
                        if (MainActivity.this.webSocketClient != this) close();
                    }

                    @Override
                    public void onMessage(String text) {
                        Log.i(TAG, "ws onMessage: " + text);
                        // Navigation messages with non-empty "events" are applied on the UI
                        // thread. Every message, whatever its route, is rebroadcast with the raw
                        // text as its JSON.
                        final HashMap message = JsonUtils.str2map(text);
                        final HashMap events = (HashMap) message.getMap("events");
                        String route = message.getString("a-route");
                        if ("a-nav-event".equals(route)
                                && !Validate.isEmpty(events)) {
                            MainActivity.this.runOnUiThread(() -> MainActivity.this.onNavEvent(events));
                        }
                        MainActivity.this.sendAppBroadcast(route, text);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.i(TAG, "ws onClose.");
                        // Only the current client clears the field, so a stale client's close
                        // cannot drop a newer connection.
                        if (MainActivity.this.webSocketClient == this) MainActivity.this.onWSClose();
                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.e(TAG, "ws onError: " + ex.getMessage(), ex);
                        if (MainActivity.this.webSocketClient == this) MainActivity.this.onWSClose();
                    }
                };
                this.webSocketClient.connect();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception onWSConnect(" + e.getMessage() + ")", e);
        }
        return this;
    }

    /**
     * Connects if needed, then sends only when the socket is already open. A write made before the
     * handshake finishes returns false, and the message is dropped, not queued.
     */
    public boolean respWSWrite(HashMap message) {
        this.onWSConnect();
        if (this.webSocketClient != null && this.webSocketClient.isOpen()) {
            try {
                this.webSocketClient.send(JsonUtils.map2sjson(message));
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "Exception onWSMessage(" + ex.getMessage() + ")", ex);
            }
        }
        return false;
    }

    /**
     * The field is cleared in finally whether or not close succeeded. A client still connecting
     * closes itself in onOpen when it sees it is no longer current.
     */
    public synchronized void onWSClose() {
        try {
            if (this.webSocketClient != null && this.webSocketClient.isOpen()) {
                this.webSocketClient.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onWSClose Exception(" + ex.getMessage() + ")", ex);
        } finally {
            this.webSocketClient = null;
        }
    }

    @Override
    public void execute(Object sender, Object data) {
        // IAction calls are handed to the selected web-view tab.
        getWebViewFragment().execute(sender, data);
    }

    /**
     * Registered in onCreate for AppContext.AppAction; it receives both the lifecycle states and
     * the socket messages.
     */
    public class MSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Intents without extras or without an "a-route" are ignored.
            if (bundle == null || bundle.getString("a-route") == null) return;
            String route = bundle.getString("a-route");
            String json = bundle.getString("a-json");
            Log.i(TAG, "MSBroadcastReceiver onReceive>>a-route:" + route);
            switch (route) {
                case "a-devicetoken":
                    // This route carries the token in the "msg" extra rather than "a-json".
                    String content = bundle.getString("msg");
                    deviceToken = content;
                    AppContext.saveDeviceToken(MainActivity.this, content);
                    break;
                default:
                    if (!Validate.isEmpty(json)) {
                        Log.i(TAG, "MSBroadcastReceiver onReceive>>a-json:" + json);
                        bottomNavigationBar.post(() -> {
                            // route is placed inside a single-quoted JS string literal
                            String safeRoute = route.replace("\\", "\\\\").replace("'", "\\'");
                            String runScript = "javascript: window.app && app.onAppEvent && app.onAppEvent(&data,'&a-route')"
                                    .replace("&data", json)
                                    .replace("&a-route", safeRoute);
                            // The script goes to every web-view tab, not only the visible one. The
                            // window.app guard lets pages without an onAppEvent handler ignore it.
                            for (Map.Entry<String, NavTabItem> entry :
                                    NavTabs.shared().navTabs.entrySet()) {
                                if (entry.getValue().getFragment() instanceof WebViewFragment) {
                                    ((WebViewFragment) entry.getValue().getFragment()).onCallScript(runScript);
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }
}
