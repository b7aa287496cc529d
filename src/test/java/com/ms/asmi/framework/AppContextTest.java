/*
 * Robolectric tests of the AppContext facade: starting screens with attribute extras, building
 * page URLs, runtime permissions, the stack of open screens, the cached device id, and creating
 * components by class name. Host is a bare AbstractActivity that records each engine and
 * permission callback in calls, so assertions can read what the framework delivered. host() starts
 * a Host with a "baseurl" attribute through AppTestCase.start.
 */
package com.ms.asmi.framework;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.ega.AbstractActivity;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.struct.EValue;
import com.ms.asmi.framework.struct.EVariable;
import com.ms.iportal.AppTestCase;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.buffer.NavTabs;
import com.ms.iportal.facade.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppContextTest extends AppTestCase {
    /** Records what its engine and permission callbacks get. */
    public static class Host extends AbstractActivity {
        /**
         * Each entry holds the arguments of one callback, in call order.
         */
        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public void execute(Object target, Integer id, String name, Object... values) {
            // The extra values are dropped; tests compare only target, id and name.
            calls.add(new Object[]{target, id, name});
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, boolean ret, Map<String, Boolean> permissions) {
            calls.add(new Object[]{requestCode, ret, permissions});
        }
    }

    /**
     * With a null baseurl, openxPath still resolves relative paths against BASE, as the assertions
     * below expect.
     */
    static Host host(String baseurl) {
        return start(Host.class, "baseurl", baseurl);
    }

    private static String url(Host host) {
        // Robolectric's getNextStartedActivity removes the intent from its queue, so each call
        // reads the next screen started.
        return AppContext.toAttribute(shadowOf(host).getNextStartedActivity()).getString("url");
    }

    @Test
    public void screensStartWithAttributesTheyReadBack() {
        Host host = host(null);
        // The activity: scheme names the screen class, and its query becomes attributes. A key
        // without '=', such as "f", is still present.
        assertTrue(AppContext.openUrl(host, "activity:" + Host.class.getName() + "?k=v&f"));
        // The started intent is built into a fresh Host, so the attributes are read back on the
        // receiving side through toAttribute.
        Attribute attr = Robolectric.buildActivity(Host.class, shadowOf(host).getNextStartedActivity()).get().toAttribute();
        assertEquals("v", attr.getString("k"));
        assertTrue(attr.containsKey("f"));
        AppContext.startActivityForResult(host, Host.class, 9, EValue.c("k", "w"));
        var started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals("w", AppContext.toAttribute(started.intent).getString("k"));
        AppContext.openxPath(host, "page/a.html?x=1");
        // A relative path gets BASE in front, and isMobile and deviceid are appended after the
        // existing query with '&'. An absolute http URL is passed through unchanged.
        assertEquals(BASE + "page/a.html?x=1&isMobile=true&deviceid=" + AppContext.getDeviceId(), url(host));
        AppContext.openxPath(host, "http://h/x");
        assertEquals("http://h/x", url(host));
        signIn("student");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> !NavTabs.shared().navTabs.isEmpty());
        // An unknown tab name returns false, while "待办" is found and selects bottom bar position
        // 2.
        assertFalse(AppContext.openxPath(main, "maintab://无此页"));
        assertTrue(AppContext.openxPath(main, "maintab://待办"));
        assertEquals(2, ((BottomNavigationBar) main.findViewById(com.ms.iportal.R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
    }

    @Test
    public void permissionsAreRequestedWithTheirCodeAndAnsweredTogether() {
        Host host = host(null);
        // Robolectric grants no runtime permission by default, so CAMERA starts out denied.
        assertFalse(AppContext.checkPermission(host, CAMERA));
        AppContext.callPermissions(7, host, CAMERA, READ_PHONE_STATE);
        var request = shadowOf(host).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_PHONE_STATE}, request.requestedPermissions);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. The framework folds them into a
        // map per permission and passes false overall because one is denied.
        host.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{0, -1});
        assertArrayEquals(new Object[]{7, false, Map.of(CAMERA, true, READ_PHONE_STATE, false)}, host.calls.get(0));
        shadowOf(host.getApplication()).grantPermissions(CAMERA);
        assertTrue(AppContext.checkPermission(host, CAMERA));
    }

    @Test
    public void screensStackUpAndTheDeviceIdComesFromThePhoneOnce() {
        var first = Robolectric.buildActivity(Host.class).setup();
        var second = Robolectric.buildActivity(Host.class).setup();
        // Activities tracks screens as they are created and destroyed, so destroying the top
        // screen makes the previous one the top again.
        assertSame(second.get(), Activities.shared().topActivity());
        second.destroy();
        assertSame(first.get(), Activities.shared().topActivity());
        // The phone's device id can only be read with READ_PHONE_STATE granted.
        shadowOf(first.get().getApplication()).grantPermissions(READ_PHONE_STATE);
        var phone = shadowOf(first.get().getSystemService(TelephonyManager.class));
        phone.setDeviceId("860000000000001");
        assertEquals("860000000000001", AppContext.getDeviceId());
        phone.setDeviceId("860000000000002");
        // The id is read once and kept, so changing the phone's id afterwards still returns the
        // first value.
        assertEquals("860000000000001", AppContext.getDeviceId());
        Activities.shared().finishAll();
        // finishAll finishes every tracked screen, including ones below the top.
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void componentsAreMadeByClassName() {
        // An unknown class name throws RException with the name in its message.
        assertEquals("组件(no.Such)不存在", assertThrows(RException.class, () -> AppContext.newInstance("no.Such")).getMessage());
        // Building an Attribute with the given EVariable argument also ends in RException rather
        // than another exception type.
        assertThrows(RException.class, () -> AppContext.newInstance(Attribute.class, EVariable.c(int.class, 4)));
    }
}
