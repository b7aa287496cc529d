package com.ms.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ms.asmi.framework.struct.Attribute;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.buffer.NavTabs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startSignsInAndShowsTheTabsOfTheUserType() {
        signIn("student");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !NavTabs.shared().navTabs.isEmpty());
        System.out.println("first screen tabs: " + NavTabs.shared().navTabs.keySet());
        assertEquals(4, NavTabs.shared().navTabs.size());
    }

    @Test
    public void notSignedInOpensTheLoginPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        Attribute attr = (Attribute) started.getSerializableExtra("asmi_attr");
        assertTrue(attr.getString("url").contains("native-login.html"));
    }
}
