/*
 * Static helpers built on the framework AppContext. createTask builds server transaction tasks and
 * stamps each stream with the mobile flag, the device brand and a device id; it can also send
 * certain reason codes to MainActivity.onLogin instead of the caller's callback. openUrl,
 * openxPath and openUrlEx turn link strings into a launch of a named activity class,
 * WebViewActivity, a main tab or an external viewer. Shared static state lives here: the main
 * activity, the lock-screen flag and the badge count. getAccountID, the relogin path and the
 * maintab case of openxPath need setMainActivity to have run first.
 */
package com.ms.iportal.facade;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.egi.ICallbackTask;
import com.ms.asmi.framework.egi.ITask;
import com.ms.asmi.framework.struct.EValue;
import com.ms.asmi.framework.struct.Processprompt;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.buffer.Surestream;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.inner.ActivityResult;
import com.ms.iportal.service.NoticeService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppContext extends com.ms.asmi.framework.facade.AppContext {
    public static final String AppName = "iPortal";
    public static final String AppAction = "com.ms.iportal.action";

    public static String getAppid() {
        return getApplication().getPackageName();
    }

    /**
     * Reads from shared preferences through the main activity's context and returns an empty
     * string when no account id is stored.
     */
    public static String getAccountID() {
        return SPUtils.get(getMainActivity(), CApp.K_Accountid, "");
    }

    /**
     * The shorter overloads all call the five-argument createTask, using a null route and
     * Processprompt.None for whichever of the two they do not take.
     */
    public static ITask<Surestream> createTask(Object self, String transcode, ICallbackTask<Surestream> callback) {
        return createTask(self, transcode, null, callback);
    }

    public static ITask<Surestream> createTask(Object self, String transcode, ICallbackTask<Surestream> callback, Processprompt processprompt) {
        return createTask(self, transcode, null, callback, processprompt);
    }

    public static ITask<Surestream> createTask(Object self, String transcode, String route) {
        return createTask(self, transcode, route, null, Processprompt.None);
    }

    public static ITask<Surestream> createTask(Object self, String transcode, String route, ICallbackTask<Surestream> callback) {
        return createTask(self, transcode, route, callback, Processprompt.None);
    }

    public static ITask<Surestream> createTask(Object self, String transcode, String route, ICallbackTask<Surestream> callback, Processprompt processprompt) {
        // callback2 stays null when no callback is given, so a task without a callback never
        // triggers the relogin redirect.
        ICallbackTask<Surestream> callback2 = null;
        if(callback != null) {
            callback2 = (succ, ss) -> {
                Activity activity = Activities.shared().topActivity();
                // When the reason code is 799009 or 999600, and either the top activity is
                // MainActivity or the transcode is not 507098, the caller's callback is skipped
                // and MainActivity.onLogin runs instead. Example: transcode 507098 answered with
                // 799009 while another activity is on top still reaches the callback.
                if (("799009".equals(ss.reasoncode()) || "999600".equals(ss.reasoncode()))
                        && (activity instanceof MainActivity || !"507098".equals(transcode))) {
                    mainActivity.onLogin();
                } else {
                    callback.onTask(succ, ss);
                }
            };
        }
        ITask<Surestream> task = com.ms.asmi.framework.facade.AppContext.createInternalTask(self, transcode, callback2);
        // Every task carries isMobile=true and the device brand in its stream, and the progress
        // prompt is set on its ESB config.
        task.surestream().put("isMobile", true);
        task.surestream().put(CApp.K_Vendor, Build.BRAND);
        task.surestream().esbconfig().setProcessprompt(processprompt);
        // The inherited device id is used first. getTMDeviceId is used only when that id is null
        // and the stream's context is an Activity; otherwise no deviceid entry is added.
        String deviceid = getDeviceId();
        if(deviceid != null) {
            task.surestream().put("deviceid", deviceid);
        } else if(task.surestream().context() instanceof Activity) {
            task.surestream().put("deviceid", getTMDeviceId((Activity) task.surestream().context()));
        }
        // The route is set even when it is null, which is what the shorter overloads pass.
        task.surestream().route(route);
        return task;
    }

    public static void callbackOpenPhoto(Activity activity, ArrayList<String> images, IAction action) {
        ActivityResult.callbackOpenPhoto(activity, images, action);
    }

    public static void callbackMakePhoto(Activity activity, String pathCapture, IAction action) {
        ActivityResult.callbackMakePhoto(activity, pathCapture, action);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException when no app does.
     */
    public static void openUrlEx(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 打开链接
     * @param url 支持activity
     */
    public static boolean openUrl(Context context, final String url, EValue... attr) {
        // Returns false for an empty url or an unknown activity class, and true once a launch has
        // been requested.
        if(Validate.isEmpty(url)) {
            return false;
        } else if(url.startsWith("activity")) {
            try {
                // Skips the first nine characters: the "activity" prefix plus one separator
                // character.
                String id = url.substring(9);
                List<EValue> rets = new ArrayList<>();
                if (attr != null && attr.length > 0) {
                    for (EValue item : attr) {
                        rets.add(item);
                    }
                }
                // The caller's attributes come first, then the query pairs. Example:
                // activity:com.a.Foo?x=1&y gives class com.a.Foo with x=1 and y=null. A pair such
                // as a=1=2 splits into three parts and is dropped.
                int i = id.indexOf('?');
                String actname = id;
                if (i != -1) {
                    actname = id.substring(0, i);
                    String[] map = id.substring(i + 1).split("&");
                    for (String s : map) {
                        String[] item = s.split("=");
                        if(item.length == 1) {
                            rets.add(new EValue(item[0].trim(), null));
                        }
                        if(item.length == 2) {
                            rets.add(new EValue(item[0].trim(), item[1].trim()));
                        }
                    }
                }
                // Class.forName needs the fully qualified class name; a missing class is logged
                // and reported as false.
                startCmp(context, Class.forName(actname), rets.toArray(new EValue[0]));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "openUrl: " + e.getMessage(), e );
                return false;
            }
        } else {
            String url1;
            // Any url starting with http, https included, is used as it is. Other strings are
            // treated as relative paths: they are resolved through CApp.m_HttpUrl, then
            // isMobile=true and the device id are appended after ? or &, depending on whether a
            // query already exists.
            if (url.startsWith("http") || url.startsWith("https")) {
                url1 = url;
            } else {
                url1 = CApp.m_HttpUrl(context, url);
                String p1 = "isMobile=true&deviceid=" + getDeviceId();
                if (url1.indexOf("?") == -1) {
                    url1 += "?" + p1;
                } else {
                    url1 += "&" + p1;
                }
            }
            // The url entry goes first, followed by the caller's attributes, and WebViewActivity
            // receives all of them.
            List<EValue> rets = new ArrayList<>(attr == null ? 1 : attr.length + 1);
            rets.add(EValue.ofKeyValue("url", url1));
            if(attr != null) {
                for (EValue item : attr) {
                    rets.add(item);
                }
            }
            startCmp(context, WebViewActivity.class, rets.toArray(new EValue[0]));
        }
        return true;
    }

    /**
     * Looks up a drawable resource id by field name through reflection on R.drawable. The field is
     * static, so the argument passed to getInt is ignored. Any lookup failure, such as an unknown
     * name, returns 0.
     */
    public static int getDrawResId(String drawName){
        Class<?> c = R.drawable.class;
        try {
            Field field = c.getField(drawName);
            return field.getInt(field.getName());
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Held statically and null until setMainActivity is called. createTask's relogin path,
     * getAccountID and the maintab case in openxPath all use it.
     */
    private static MainActivity mainActivity;
    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Only stored and returned here; callers set it and read it.
     */
    private static boolean lockScreen = false;
    public static void setLockScreen(boolean b) {
        lockScreen = b;
    }
    public static boolean isLockScreen() {
        return lockScreen;
    }

    /**
     *
     * @param context
     * @param path http://... 或 maintab://name
     */
    public static boolean openxPath(Context context, String path) {
        if(path != null) {
            if (path.startsWith("http://http://")) {
                String url = path.substring("http://".length());
                openUrl(context, url);
                return true;
            }
            if (path.startsWith("http://")) {
                openUrl(context, path);
                return true;
            }
            if (path.startsWith("maintab://")) {
                String name = path.substring("maintab://".length());
                Integer p = NavTabs.shared().getIndex(name);
                if (p != null) {
                    getMainActivity().onTabReselected(p);
                    return true;
                }
            } else {
                // Every other path, https links included, goes through openUrl, and the method
                // still returns false here.
                openUrl(context, path);
            }
        }
        return false;
    }

    public static void startNoticeService(Context context) {
        // The service starts only when the config flag app.notification.switch is true; the flag
        // defaults to false when it is absent.
        boolean _switch = cfg(context).getBoolean("app.notification.switch", false);
        if(_switch) {
            Intent intent = new Intent(context, NoticeService.class);
            context.startService(intent);
        }
    }

    private static int appBadgeNum;
    /**
     * The count is stored even if the badge library throws; that exception is logged and
     * swallowed. Zero removes the badge instead of showing 0.
     */
    public static void setBadgeNum(int num) {
        appBadgeNum = num;
        try {
            if(num == 0) {
                ShortcutBadger.removeCount(application);
            } else {
                ShortcutBadger.applyCount(application, num);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception>>" + e.getMessage(), e);
        }
    }
    public static int getBadgeNum() {
        return appBadgeNum;
    }

    public static void saveDeviceToken(Context context, final String token) {
        // Uploads the token through transaction 710398 only when it differs from the stored one,
        // and stores it only on success, so a failed upload is retried on the next call. A relogin
        // reason code bypasses the callback and leaves the old token stored.
        String deviceToken = SPUtils.get(context, CApp.K_DeviceToken, "");
        if(!deviceToken.equals(token)) {
            ITask<Surestream> task = createTask(AppContext.getMainActivity(), "710398", (succ, rst) -> {
                if(succ) {
                    SPUtils.put(context, CApp.K_DeviceToken, token);
                }
            });
            task.surestream().put(CApp.K_DeviceToken, token);
            task.execute();
        }
    }

    public static boolean isAppRunning() {
        // Checks whether the top activity of the most recent task belongs to this package; returns
        // false when no task info is available.
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ActivityManager.RunningTaskInfo task = tasks.get(0);
            if (task != null) {
                String name = AppContext.getApplication().getPackageName();
                return TextUtils.equals(task.topActivity.getPackageName(), name);
            }
        }
        return false;
    }
}
