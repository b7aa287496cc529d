package com.ms.iportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.facade.AppContext;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Runs the app in Robolectric against the backend stand-in (started once, reset before each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String BASE = "http://127.0.0.1:18080/";
    protected static BackendServer backend;

    @Before
    public void resetBackend() throws Exception {
        if (backend == null) backend = BackendServer.start(18080, 18081);
        backend.reset();
        // the app keeps these in statics, which outlive one test's application
        NavTabs.shared().clear();
        Activities.shared().activities.clear();
        AppContext.getSessionPools().clear();
        // FileProvider caches its roots, which lie in each test's own folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Signs the account in at the stand-in and hands its session to the app, as the login page does. */
    protected String signIn(String account) {
        String sid = backend.signIn(account, "123456");
        AppContext.getSessionPools().put(BASE, sid);
        return sid;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
