/*
 * Static helpers shared by the app: the application instance, service URLs from intent attributes
 * or config, reflective object and plugin creation that wraps failures in RException, task
 * creation with a retry loop, permission checks, a cached device id, activity launching, and
 * view-attribute binding. Launch helpers pack EValue pairs into an Attribute under the "asmi_attr"
 * extra, which toAttribute reads back, including the "baseurl" that getBaseURL prefers. Without
 * setSSType createInternalTask returns null, and without setApplication getDeviceId cannot persist
 * its id.
 */
package com.ms.asmi.framework.facade;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.buffer.Config;
import com.ms.asmi.framework.ega.AbstractActivity;
import com.ms.asmi.framework.ega.AbstractApplication;
import com.ms.asmi.framework.egi.ICallbackTask;
import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.egi.ITask;
import com.ms.asmi.framework.esb.task.TaskDefault;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.facade.inner.SessionPools;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.struct.EAttribute;
import com.ms.asmi.framework.struct.EType;
import com.ms.asmi.framework.struct.EValue;
import com.ms.asmi.framework.struct.EVariable;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.asmi.framework.util.Validate;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * the application context
 */
public class AppContext {
    /**
     * Set by setApplication; getDeviceId reads its application context to persist the id.
     */
    protected static AbstractApplication application;
    /**
     * Surestream class instantiated through its no-argument constructor for each task; while null,
     * createInternalTask returns null.
     */
    private static Class ssType;
    /**
     * Cached device id shared by getTMDeviceId and getDeviceId, which are both synchronized on
     * this class.
     */
    protected static String deviceid = null;
    public static final Object lockObject = new Object();
    /**
     * One pool for the whole process, exposed by getSessionPools.
     */
    private static final SessionPools sessionPools = new SessionPools();

    public static String TAG = AppContext.class.getSimpleName();

    protected AppContext() {

    }

    public static void setApplication(AbstractApplication application) {
        AppContext.application = application;
    }

    public static AbstractApplication getApplication() {
        return application;
    }


    /**
     * Appends "ajax.action" with no separator, so the base URL needs its own trailing slash,
     * unlike getActionFullname.
     */
    public static String getServiceURL(Context context) {
        return getBaseURL(context) + "ajax.action";
    }

    /**
     * An Activity launched with an Attribute whose "baseurl" is non-empty overrides the configured
     * "easy.asmi.http.url"; otherwise the config value is used.
     */
    public static String getBaseURL(Context context) {
        if (context instanceof Activity) {
            Attribute attribute = AppContext.toAttribute((Activity) context);
            if (attribute != null) {
                String url = attribute.getString("baseurl");
                if (!Validate.isEmpty(url)) {
                    return url;
                }
            }
        }

        return AppContext.cfg(context).getString("easy.asmi.http.url");
    }

    /**
     * Adds the slash only when missing: "a/b" and "a/b/" both give "a/b/ajax.action".
     */
    public static String getActionFullname(String basepath) {
        basepath = basepath.endsWith("/") ? basepath : basepath + "/";
        return basepath + "ajax.action";
    }


    public static Class getSsType() {
        return ssType;
    }

    public static <S extends ISurestream> void setSSType(Class<S> surestreamType) {
        AppContext.ssType = surestreamType;
    }


    /**
     * Builds a task around a fresh surestream carrying self and transcode, and returns it without
     * starting it. Its callback retries while the surestream's esbconfig asks for it, and passes
     * only the final outcome to callback, which may be null.
     */
    public static <S extends ISurestream> ITask<S> createInternalTask(Object self, String transcode, ICallbackTask<S> callback) {
        final TaskDefault<S> task = new TaskDefault<>();
        try {
            if (ssType == null) {
                return null;
            }
            ((TaskDefault) task).surestream((ISurestream) AppContext.ssType.newInstance());

        } catch (Exception e) {
            // An instantiation failure is logged and reported as null, like a missing ssType.
            Log.e(TAG, "createTask: " + e.getMessage(), e);
            return null;
        }
        task.surestream().self(self);
        task.surestream().transcode(transcode);
        task.callback(new ICallbackTask<S>() {
            @Override
            public void onTask(boolean isSuccess, S surestream) {
                if (surestream.esbconfig().isRetry()) { //是否重试
                    // The download buffer and exception stack are emptied before the retry, so the
                    // next attempt starts without the failed attempt's data and errors.
                    surestream.getDownbuf().clear();
                    surestream.exceptionStack().clear();
                    TaskDefault<S> retryTask = new TaskDefault<>();
                    retryTask.surestream(task.surestream());
                    // Re-attaching this wrapper lets every retry be checked again, so retries go
                    // on until isRetry turns false.
                    retryTask.callback(this);
                    retryTask.execute();
                } else if (callback != null) {
                    callback.onTask(isSuccess, surestream);
                }

            }
        });

        return task;
    }

    /**
     * Activities and Services are Contexts, so the first branch returns them; a Fragment yields
     * its host context, which is null when it is detached; anything else gives null.
     */
    public static Context toContext(Object sender) {
        if (sender != null) {
            if (sender instanceof Context) {
                return (Context) sender;
            } else if (sender instanceof Activity) {
                return (Activity) sender;
            } else if (sender instanceof Service) {
                return (Service) sender;
            } else if (sender instanceof Fragment) {
                return ((Fragment) sender).getContext();
            }
            return null;
        } else {
            return null;
        }
    }


    public static Config cfg(Context context) {
        return Config.instance(context);
    }


    public static Config cfg(ISurestream surestream) {
        // Needs a non-null surestream; the config is looked up by its context.
        return Config.instance(surestream.context());
    }


    /*****
     * 组件管理
     *****/


    public static IPlugin<ISurestream> getComponent(String pluginid) {
        // Loads the plugin by fully qualified class name through its no-argument constructor; a
        // missing class becomes an RException with code 999998.
        return (IPlugin<ISurestream>) AppContext.newInstance(pluginid);
    }

    @SuppressWarnings(value = "unchecked")
    public static <T> T newInstance(String className) {
        try {
            Class<T> aClass = (Class<T>) Class.forName(className);
            return AppContext.newInstance(aClass);
        } catch (ClassNotFoundException e) {
            // The two-argument form makes the given text the remark and pushes e onto the
            // exception stack.
            throw new RException(RException._999998, "组件(" + className + ")不存在", e);
        }

    }

    @SuppressWarnings(value = "unchecked")
    public static <T> T newInstance(Class<T> aClass, EVariable... params) {
        try {
            if (params == null || params.length == 0) {
                return aClass.newInstance();
            } else {
                Class[] types = new Class[params.length];
                List arrays = new ArrayList(params.length);
                int i = 0;
                for (EVariable param : params) {
                    types[i++] = param.getKey();
                    arrays.add(param.getValue());
                }
                Constructor<T> constructor = aClass.getDeclaredConstructor(types);
                if (constructor == null) {
                    throw new RException(RException._999998, "组件(" + aClass + ")不能适合的构造方法.");
                }
                if (!(constructor.isAccessible())) {
                    // Allows private and package-private constructors to be used.
                    constructor.setAccessible(true);
                }
                return constructor.newInstance(arrays.toArray());
            }
        } catch (InstantiationException e) {
            throw new RException(RException._999998, "组件(" + aClass + ")不能实例化", e);
        } catch (IllegalAccessException e) {
            throw new RException(RException._999998, "组件(" + aClass + ")安全权限异常", e);
        } catch (Exception e) {
            throw new RException(RException._999998, "组件(" + aClass + ")实例化错", e);
        }
    }

    /**
     * Requesting permission
     **/
    public static void callPermissions(int requestCode, Activity activity, String... permissions) {

        // The result arrives later in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);

    }

    /**
     * Check permission
     **/
    public static boolean checkPermission(Context context, String... permissions) {
        // A null context, or an AbstractActivity already destroyed, reports not granted; an empty
        // permission list reports granted.
        if (AppContext.isActivityDestroy(context)) return false;
        for (String permission : permissions) {
            // Is there a certain permission
            int permissionCheck = ContextCompat.checkSelfPermission(context,
                    permission);
            // permission denied
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

        }
        return true;

    }


    /**
     * Queries telephony only while the cache is empty and READ_PHONE_STATE is granted. A null
     * activity fails the permission check, and any Throwable from the service is logged, so both
     * cases return the cache unchanged.
     */
    protected static synchronized String getTMDeviceId(Activity activity) {
        if (Validate.isEmpty(deviceid)) {    //获取android当前设备唯一标识
            //判断权限 6.0
            if (AppContext.checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {

                try {
                    TelephonyManager tm = (TelephonyManager) activity
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    deviceid = tm.getDeviceId();

                } catch (Throwable e) {
                    Log.e(TAG, "获取deviceid错(TELEPHONY_SERVICE)", e);
                }
            }
        }
        return deviceid;

    }


    /**
     * deviceid
     **/
    public static synchronized String getDeviceId() {
        try {
            // Lookup order: the id saved under "deviceid", then the telephony id, then a random
            // UUID; a newly found id is saved so later calls return the same one.
            if (Validate.isEmpty(deviceid = SPUtils.get(AppContext.application.getApplicationContext(), "deviceid", ""))) {
                if (Validate.isEmpty(deviceid = AppContext.getTMDeviceId(Activities.shared().topActivity()))) {
                    deviceid = UUID.randomUUID().toString();
                }

                SPUtils.put(AppContext.application.getApplicationContext(), "deviceid", deviceid);

            }
        } catch (Exception e) {
            // On failure, e.g. when no application is set yet, the fallback id is not saved, so a
            // later call may produce a different random id.
            Log.e(TAG, "获取deviceid错! 随机分配一个deviceid.", e);
            if (Validate.isEmpty(deviceid = AppContext.getTMDeviceId(Activities.shared().topActivity()))) {
                deviceid = UUID.randomUUID().toString();
            }

        }
        Log.d(TAG, "deviceid=" + deviceid);
        return deviceid;

    }

    public static void startActivityForResult(Activity activity, Class target, int requestCode, EValue... attr) {
        // Passes a null flag, so the intent keeps its default flags.
        AppContext.startActivityForResult(activity, target, requestCode, null, attr);
    }

    /**
     * Packs the EValue pairs into an Attribute under "asmi_attr", where toAttribute reads them
     * back; a non-null flag is set as the intent's flags.
     */
    public static void startActivityForResult(Activity activity, Class target, int requestCode, Integer flag, EValue... attr) {
        Intent intent = new Intent(activity, target);
        Attribute atts = new Attribute();
        for (EValue value : attr) {
            atts.buffer.put(value.getKey(), value.getValue());
        }
        if (flag != null) {
            intent.setFlags(flag.intValue());
        }
        intent.putExtra("asmi_attr", atts);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCmp(Context context, Class target) {
        AppContext.startCmp(context, target, false);
    }

    public static void startCmp(Context context, Class target, boolean isFinish) {
        Intent intent = new Intent(context, target);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a Service or the
        // application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.startCmp(context, intent, target, isFinish);
    }

    public static void startCmp(Context context, Class target, EValue... attr) {
        AppContext.startCmp(context, target, false, attr);
    }

    public static void startCmp(Context context, Class target, boolean isFinish, EValue... attr) {
        // No values means no "asmi_attr" extra at all rather than an empty Attribute.
        if (attr == null || attr.length == 0) {
            AppContext.startCmp(context, target, isFinish);
        } else {

            Attribute atts = new Attribute();
            for (EValue value : attr) {
                atts.buffer.put(value.getKey(), value.getValue());
            }
            AppContext.startCmp(context, target, atts, isFinish);
        }
    }

    public static void startCmp(Context context, Class target, Attribute attr) {
        AppContext.startCmp(context, target, attr, false);
    }

    public static void startCmp(Context context, Class target, Attribute attr, boolean isFinish) {
        Intent intent = new Intent(context, target);
        intent.putExtra("asmi_attr", attr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.startCmp(context, intent, target, isFinish);
    }

    public static void startCmp(Context context, Intent intent, Class target) {
        AppContext.startCmp(context, intent, target, false);
    }

    /**
     * Only starts the intent when target is an Activity subclass; isFinish still closes the
     * calling Activity even when nothing was started, and is ignored for other contexts.
     */
    public static void startCmp(Context context, Intent intent, Class target, boolean isFinish) {
        if (Activity.class.isAssignableFrom(target)) {
            context.startActivity(intent);
        }

        if (isFinish) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }

        }
    }


    /**
     * to attribute
     **/
    public static Attribute toAttribute(Activity activity) {
        // Null when the activity, intent, extras or the "asmi_attr" entry is missing.
        if (activity != null
                && activity.getIntent() != null
                && activity.getIntent().getExtras() != null
                && activity.getIntent().getExtras().containsKey("asmi_attr")) {
            return (Attribute) activity.getIntent().getExtras().getSerializable("asmi_attr");
        }
        return null;
    }

    public static Attribute toAttribute(Intent intent) {
        if (intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("asmi_attr")) {
            return (Attribute) intent.getExtras().getSerializable("asmi_attr");
        }
        return null;
    }

    public static Serializable getSerializable(Intent intent, String key) {
        if (intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey(key)) {
            return intent.getExtras().getSerializable(key);
        }
        return null;
    }

    /**
     * Reads the attributes present in aSet and hands each one whose index matches an EAttribute id
     * to its callback, converted by eType or, when eType is None, by getClazz.
     */
    public static void BindViewAttributes(Context context, AttributeSet aSet, int[] styleable, EAttribute... eAttrs) {
        TypedArray typedArray = context.obtainStyledAttributes(aSet, styleable);
        if (typedArray != null) {
            Map<Integer, EAttribute> mAttrs = new HashMap<>(eAttrs.length);
            for (EAttribute attr : eAttrs) {
                // Keyed by id; with duplicate ids the last EAttribute wins.
                mAttrs.put(attr.getId(), attr);
            }
            if (typedArray != null) {
                EAttribute attr;
                String ret;
                int index, ref;
                // Walks only the indices that have data, so callbacks for absent attributes never
                // fire, not even with their default.
                for (int i = 0; i < typedArray.getIndexCount(); i++) {
                    index = typedArray.getIndex(i);
                    attr = mAttrs.get(index);
                    if (attr != null) {
                        if (attr.geteType() == EType.Boolean || (attr.geteType() == EType.None && Boolean.class.equals(attr.getClazz()))) {
                            // A non-null default must be a Boolean here, and likewise Integer and
                            // Float below, or the cast throws; a null default becomes false or 0.
                            attr.getCallbackValue().onValue(typedArray.getBoolean(attr.getId(), attr.getDefaultValue() != null ? (Boolean) attr.getDefaultValue() : false));
                        } else if (attr.geteType() == EType.Integer || (attr.geteType() == EType.None && Integer.class.equals(attr.getClazz()))) {
                            attr.getCallbackValue().onValue(typedArray.getInt(attr.getId(), attr.getDefaultValue() != null ? (Integer) attr.getDefaultValue() : 0));
                        } else if (attr.geteType() == EType.Float || (attr.geteType() == EType.None && Float.class.equals(attr.getClazz()))) {
                            attr.getCallbackValue().onValue(typedArray.getFloat(attr.getId(), attr.getDefaultValue() != null ? (Float) attr.getDefaultValue() : 0));
                        } else if (attr.geteType() == EType.String || (attr.geteType() == EType.None && String.class.equals(attr.getClazz()))) {
                            ret = typedArray.getString(attr.getId());
                            // An empty string counts as unset, and the default is passed instead,
                            // possibly null.
                            if (ret != null && ret.length() > 0) {
                                attr.getCallbackValue().onValue(ret);

                            } else {
                                attr.getCallbackValue().onValue(attr.getDefaultValue());
                            }
                        } else if (attr.geteType() == EType.Reference) {
                            // Missing or non-reference values give resource id 0.
                            ref = typedArray.getResourceId(index, 0);
                            attr.getCallbackValue().onValue(ref);
                        } else {
                            Log.d(TAG, "BindViewAttributes: Type(" + attr.geteType() + ")无处理事件.");
                        }
                    }
                }
            }
            // TypedArray instances are pooled and must be recycled once read.
            typedArray.recycle();
        }
    }


    @SuppressWarnings(value = "unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        // From API 28 a missing id throws IllegalArgumentException; earlier versions return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return view.requireViewById(id);
        } else {
            return view.findViewById(id);
        }
    }


    public static int toColor(Context context, int id) {
        // Uses the resources' color without a theme; an unknown id throws
        // Resources.NotFoundException.
        return context.getResources().getColor(id);
    }


    /**
     * 获取前页面名称
     */
    public static String getRunningActivityName(Context context) {
        // Null if no task is returned (no screen of the app is running). Since Android 5.0
        // getRunningTasks reports only the caller's own tasks.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * 判断服务是否运行！
     */
    public static boolean isRunService(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name exactly; since Android 8.0 getRunningServices
        // reports only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }


    //是否Activity.onDestroy
    public static boolean isActivityDestroy(Context context) {
        // Only AbstractActivity tracks destruction; any other non-null context counts as alive.
        if (context == null || ((context instanceof AbstractActivity) && ((AbstractActivity) context).isDestroy())) return true;
        return false;
    }


    public static SessionPools getSessionPools() {
        return sessionPools;
    }
}
