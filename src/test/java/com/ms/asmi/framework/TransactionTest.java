/*
 * Tests of transactions created by AppContext.createTask. Each task sends a transaction code to
 * the backend and hands the reply Surestream to a callback, whose success flag must match the
 * reply's isSuccess. Replies arrive after background work, so they are gathered in a copy-on-write
 * list and polled with waitFor. The tests cover the loading dialog, reason-code dialogs, the login
 * redirect on an expired session, timeout retries, and a failing flow activity. Fails and Stops
 * are put into the flow by class name through the task's esbconfig.
 */
package com.ms.asmi.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.asmi.framework.AppContextTest.Host;
import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.egi.ITask;
import com.ms.asmi.framework.esb.workflow.EsbDefault;
import com.ms.asmi.framework.struct.Processprompt;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.LoadingDialog;
import com.ms.iportal.AppTestCase;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.buffer.Surestream;
import com.ms.iportal.facade.AppContext;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransactionTest extends AppTestCase {
    private final List<Surestream> replies = new CopyOnWriteArrayList<>();

    private ITask<Surestream> task(Object self, String transcode, Processprompt prompt) {
        // Every reply passes through this check before it is recorded.
        return AppContext.createTask(self, transcode, (succ, ss) -> {
            assertEquals(ss.isSuccess(), succ);
            replies.add(ss);
        }, prompt);
    }

    /** A center activity that fails. */
    public static class Fails implements IPlugin<ISurestream> {
        @Override
        public boolean execute(ISurestream surestream) {
            // The message "boom" reappears in the error dialog together with this class's name.
            throw new IllegalStateException("boom");
        }
    }

    /** An after activity that ends the flow. */
    public static class Stops implements IPlugin<ISurestream> {
        @Override
        public boolean execute(ISurestream surestream) {
            // Returning false ends the flow at this step.
            return false;
        }
    }

    private static String dialogText() {
        // Reads the message view of the most recent dialog, which is the one the framework showed
        // last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void replyReachesTheCallbackAndAReasonCodeIsShown() {
        signIn("student");
        Host host = Robolectric.setupActivity(Host.class);
        // Processprompt.Load shows a LoadingDialog fragment under the empty tag while the request
        // runs.
        task(host, "507098", Processprompt.Load).execute();
        // Fragment transactions are committed later, so they are flushed before the lookup.
        host.getFragmentManager().executePendingTransactions();
        assertTrue(host.getFragmentManager().findFragmentByTag("") instanceof LoadingDialog);
        waitFor(() -> !replies.isEmpty());
        host.getFragmentManager().executePendingTransactions();
        // The loading dialog is removed once the reply has arrived.
        assertNull(host.getFragmentManager().findFragmentByTag(""));
        assertTrue(replies.get(0).isSuccess());
        // nested objects come back as the framework's case-insensitive maps
        HashMap event = replies.get(0).getMap("EVENTS").get("1");
        assertEquals(Integer.valueOf(2), event.getInt("totalcount"));
        task(host, "123456", Processprompt.None).execute();
        waitFor(() -> replies.size() == 2);
        // An unknown code yields 999999, and its text is shown in a dialog even with
        // Processprompt.None.
        assertEquals("999999", replies.get(1).reasoncode());
        assertEquals("交易码[123456]不存在", dialogText());
    }

    @Test
    public void expiredSessionOpensTheLoginPageInsteadOfTheCallback() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no session signed in, MainActivity starts a screen for result; taking that intent
        // off the queue lets the next start be seen.
        waitFor(() -> shadowOf(main).getNextStartedActivityForResult() != null);
        Host host = Robolectric.setupActivity(Host.class);
        task(host, "710398", Processprompt.None).execute();
        // peek leaves the intent queued so the next line can read its request code.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(2001, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // 507098 reaches its callback while another screen is on top
        task(host, "507098", Processprompt.None).execute();
        waitFor(() -> !replies.isEmpty());
        // Only the second task's reply reached the callback, so the expired-session reply opened
        // login with code 2001 and was not delivered.
        assertEquals(1, replies.size());
        assertEquals("799009", replies.get(0).reasoncode());
    }

    @Test
    public void timeoutAsksToRetryAndRetriesOnRequest() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            List<Socket> calls = new CopyOnWriteArrayList<>();
            // Accepts every connection and never answers, so each request waits for the task's
            // timeout; calls counts the requests. Closing the server ends the loop through the
            // exception.
            new Thread(() -> {
                try {
                    while (true) calls.add(server.accept());
                } catch (Exception closed) {
                }
            }).start();
            Host host = AppContextTest.host("http://127.0.0.1:" + server.getLocalPort() + "/");
            ITask<Surestream> task = task(host, "507098", Processprompt.None);
            task.surestream().esbconfig().setTimeout(300);
            task.execute();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialogText().startsWith("APP超时退出"));
            // The negative button retries, which the second connection confirms. No reply reaches
            // the callback while the retry is pending.
            first.getButton(BUTTON_NEGATIVE).performClick(); // 重试
            waitFor(() -> ShadowDialog.getLatestDialog() != first && calls.size() == 2);
            assertTrue(replies.isEmpty());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick(); // 取消
            waitFor(() -> !replies.isEmpty());
            assertFalse(replies.get(0).isSuccess());
            assertEquals("999898", replies.get(0).reasoncode());
        }
    }

    @Test
    public void aFailingActivityReachesTheCallbackWithItsReasonThoughAnAfterActivityStops() {
        Host host = Robolectric.setupActivity(Host.class);
        ITask<Surestream> task = task(host, "507098", Processprompt.None);
        // The center activity is swapped for Fails and the after activity for Stops.
        task.surestream().esbconfig().put(EsbDefault.EASY_ASGI_ESB_FLOW_CENTER_ACTIVITY, Fails.class.getName());
        task.surestream().esbconfig().put(EsbDefault.EASY_ASGI_ESB_FLOW_AFTER_ACTIVITY, Stops.class.getName());
        task.execute();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("组件[" + Fails.class.getName() + "]发生错误,Message[boom]", dialogText());
        // Although Stops ends the flow, the callback still gets exactly one reply, carrying the
        // failure's 999998.
        assertEquals(1, replies.size());
        assertEquals("999998", replies.get(0).reasoncode());
    }

    @Test
    public void requestFieldsAreReadByPath() {
        Surestream ss = new Surestream();
        HashMap user = new HashMap();
        user.put("age", "7");
        ss.put("user", user);
        // A dotted path walks into nested maps; given a class, the same read converts "7" to 7.
        assertEquals("7", ss.putErgodicity("user.age"));
        assertEquals(Integer.valueOf(7), ss.putErgodicity("user.age", Integer.class));
    }
}
