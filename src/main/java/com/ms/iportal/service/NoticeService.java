/*
 * Polls for navigation events about every ten seconds, either passing them to open screens or
 * posting a notification. Each start command runs one request for "507098" and then schedules an
 * alarm that starts the service again. On success, the "events" map and the response remark go to
 * updateNavMessages(HashMap, String). That method sends events straight to INavEvent activities
 * when the screen is unlocked and the running activity belongs to the app. Otherwise a non-empty
 * remark raises a notification. The screen listener is registered in onCreate and released in
 * onDestroy.
 */
package com.ms.iportal.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.egi.INavEvent;
import com.ms.asmi.framework.egi.ITask;
import com.ms.asmi.framework.struct.Alerts;
import com.ms.asmi.framework.struct.Processprompt;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.buffer.Surestream;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.utils.ScreenObserver;

public class NoticeService extends Service {
    /**
     * Log tag used when listing open activities in updateNavMessages.
     */
    private String Tag = NoticeService.class.getSimpleName();
    /**
     * Kept as a field so onDestroy can stop the updates registered in onCreate.
     */
    private ScreenObserver screenObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off are tracked so updateNavMessages can tell whether the user can see an
        // app screen; screen off marks the app as locked.
        screenObserver = new ScreenObserver(this);
        screenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                doSomethingOnScreenOn();
            }

            @Override
            public void onScreenOff() {
                doSomethingOnScreenOff();
            }
        });
        Log.d("iPortal", "NoticeService onCreate()");
    }

    /**
     * The lock flag set here is read in updateNavMessages, so events are sent straight to screens
     * only while it is false.
     */
    private void doSomethingOnScreenOff() {
        AppContext.setLockScreen(true);
    }

    private void doSomethingOnScreenOn() {
        AppContext.setLockScreen(false);
    }

    /**
     * Every start, whether the first one or an alarm firing, polls once and then re-arms the
     * alarm, which is what keeps the cycle going.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("iPortal", "NoticeService onStartCommand()");
        updateNavMessages();
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // elapsedRealtime keeps counting in deep sleep and the WAKEUP type wakes the device.
        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;//10秒后再次启动服务
        Intent i = new Intent(this, NoticeService.class);
        // The same explicit intent and request code 0 give an equal PendingIntent, so re-arming
        // replaces any pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+, let the alarm fire even while the device is idle.
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("iPortal", "NoticeService onBindView()");
        // Binding is not supported; the service runs only through start intents.
        return null;
    }

    public void updateNavMessages() {
        // Without an account ID or a device ID, no request is made and the alarm is still re-armed
        // by onStartCommand.
        if (Validate.isEmpty(AppContext.getAccountID()) || AppContext.getDeviceId() == null) {
            return;
        }
        ITask<Surestream> task = AppContext.createTask(
                getApplicationContext(),
                "507098", (succ, ss) -> {
                    // A failed request is ignored, and the next alarm retries it.
                    if (succ) {
                        String remark = ss.reasonremark();
                        HashMap events = ss.getMap("events");
                        updateNavMessages(events, remark);
                    }
                });
        // Both settings go on this task's configuration before execute, so this background poll
        // runs with alerts and process prompts set to none.
        task.surestream().esbconfig().setAlerts(Alerts.NONE);
        task.surestream().esbconfig().setProcessprompt(Processprompt.None);
        task.execute();
    }

    public void updateNavMessages(HashMap events, String remark) {
        // The running activity name is read once and is the same for every pass of the loop below.
        String name = AppContext.getRunningActivityName(this);
        boolean isNotice = true;
        for (Activity activity : Activities.shared().activities) {
            Log.d(Tag, activity.getClass().getName());
            // The test does not depend on which activity is being checked apart from the INavEvent
            // type, so either every INavEvent activity gets the events or none does.
            if (!AppContext.isLockScreen() && name != null && name.startsWith(CApp.K_PackageName) && activity instanceof INavEvent) {
                isNotice = false;
                ((INavEvent) activity).onNavEvent(events);
            }
        }
        // The remark must not be null. A notice is raised only when the remark has text and no
        // activity got the events above.
        if (remark.length() > 0 && isNotice) {
            Intent intent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_background);
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("校园通")
                    .setContentText(remark)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(pi)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();
            // With the fixed id 9100, a newer notice replaces the one already shown instead of
            // adding another.
            manager.notify(9100, notification);

            // In the notice case, events are still sent to every INavEvent activity, without the
            // lock or foreground test.
            for (Activity activity : Activities.shared().activities) {
                Log.d(Tag, activity.getClass().getName());
                if (activity instanceof INavEvent) {
                    ((INavEvent) activity).onNavEvent(events);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("iPortal", "NoticeService onDestroy()");
        // Unregisters the screen listener from onCreate before broadcasting CApp.K_ServiceDestroy.
        screenObserver.stopScreenStateUpdate();
        Intent intent = new Intent(CApp.K_ServiceDestroy);
        sendBroadcast(intent);
        super.onDestroy();
    }
}
