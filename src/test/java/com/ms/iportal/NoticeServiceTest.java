/*
 * Checks NoticeService under Robolectric through the application's notification, alarm and
 * activity shadows. With no main activity, a start command makes the service post notification
 * 9100 with the exam text. It also arms a wakeup alarm that starts the service again, and the
 * service is started anew after it is destroyed. With the main activity as the top task, the same
 * events raise the badge count instead, until a screen-off broadcast marks the screen locked and
 * the next start command notifies again.
 */
package com.ms.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.service.NoticeService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NoticeServiceTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));

    @Test
    public void pollsReArmsAndNotifiesWhenNoScreenIsShownAndRestartsWhenDestroyed() {
        signIn("student");
        // With no main activity recorded, the service takes the path for no shown screen, so the
        // event must arrive as a notification.
        AppContext.setMainActivity(null);
        SPUtils.put(app, "accountid", "10001");
        // Flags 0 and start id 1; the controller is kept so the service can be destroyed later.
        ServiceController<NoticeService> controller = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
        waitFor(() -> notices.getNotification(9100) != null);
        assertEquals("期末考试安排已发布", shadowOf(notices.getNotification(9100)).getContentText());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The expected time is read after the wait, so this holds only if the test clock has not
        // moved since the alarm was set: armed at 500 ms, the trigger must be 10500.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.getTriggerAtMs());
        // The alarm's pending intent targets NoticeService itself, which is how each poll re-arms
        // the next one.
        assertEquals(NoticeService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // destroyed, it is started again through BootReceiver
        shadowOf(app).clearStartedServices();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aShownScreenGetsTheEventsUnlessTheScreenIsLocked() {
        signIn("student");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the 507098 reply and the web socket's first message have set the badges
        waitFor(() -> AppContext.getBadgeNum() == 3 && new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .filter(i -> "a-nav-event".equals(i.getStringExtra("a-route"))).count() >= 2);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        // Zeroed so the wait below proves that the service itself set the count back to 3.
        AppContext.setBadgeNum(0);
        ServiceController<NoticeService> controller = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
        waitFor(() -> AppContext.getBadgeNum() == 3);
        // A shown, unlocked screen gets no notification.
        assertNull(notices.getNotification(9100));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppContext.isLockScreen());
        // A second start command, with id 2, polls again, now with the screen locked.
        controller.startCommand(0, 2);
        waitFor(() -> notices.getNotification(9100) != null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContext.isLockScreen());
    }
}
