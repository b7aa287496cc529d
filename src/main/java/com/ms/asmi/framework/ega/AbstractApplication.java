/*
 * Base application that hands start-up work to the subclass's onInitialize. It also offers a check
 * for whether the running process is the app's main one.
 */
package com.ms.asmi.framework.ega;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 应用基类，启动时调用 onInitialize 完成初始化
 */
public abstract class AbstractApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process that creates the application. A subclass can call shouldInit here
        // to limit work to the main process.
        onInitialize();
    }

    /**
     * 应用初始化（设置数据仓库类型、应用对象等）
     */
    public abstract void onInitialize();

    /**
     * 是否为应用主进程
     */
    public boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = Process.myPid();
        // A null process list, or no entry matching this pid with the main process name, yields
        // false.
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
