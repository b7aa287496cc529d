/*
 * Tests of the framework's custom widgets and adapters under Robolectric. Buttons and radio groups
 * read instruct, requestCode and callService from XML attributes and deliver them to an IEngine's
 * execute: to the hosting activity when isContext is true, or to the view that callService names.
 * EngineView is such a view and keeps its last call. Row is the holder the adapters inflate,
 * binding a Surestream's title into its text view. layout() forces a 480x800 measure and layout,
 * so list and recycler children exist to be inspected.
 */
package com.ms.asmi.framework;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.asmi.framework.AppContextTest.Host;
import com.ms.asmi.framework.buffer.Surestream;
import com.ms.asmi.framework.controls.EasyEditButton;
import com.ms.asmi.framework.controls.EasyListView;
import com.ms.asmi.framework.controls.EasyRadioGroup;
import com.ms.asmi.framework.controls.EasySwipeRefreshLayout;
import com.ms.asmi.framework.controls.EasyToolbar;
import com.ms.asmi.framework.ega.AbstractRecycleAdapter;
import com.ms.asmi.framework.ega.AbstractRecycleViewHold;
import com.ms.asmi.framework.ega.AbstractSimpleBaseAdapter;
import com.ms.asmi.framework.egi.IEngine;
import com.ms.asmi.framework.struct.ViewHold;
import com.ms.iportal.AppTestCase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ControlsTest extends AppTestCase {
    /** The view a control names by callService. */
    public static class EngineView extends View implements IEngine {
        /**
         * Holds target, id, name and the first extra value of the latest call.
         */
        Object[] call;

        public EngineView(Context context) {
            super(context);
        }

        @Override
        public void execute(Object target, Integer id, String name, Object... values) {
            // Only the first extra value is kept; the radio group passes the checked button's id
            // there.
            call = new Object[]{target, id, name, values[0]};
        }
    }

    public static class Row extends AbstractRecycleViewHold<Surestream> {
        public Row(View view) {
            super(view);
        }

        @Override
        public void onData(Surestream surestream) {
            ((TextView) itemView).setText(surestream.getString("title"));
        }
    }

    private static View layout(ViewGroup view) {
        // ORing a size with EXACTLY forms a MeasureSpec, since the mode lives in the top bits.
        // Laying out afterwards attaches the adapter's children.
        view.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        view.layout(0, 0, 480, 800);
        // Only the first child is returned; callers index further children themselves.
        return view.getChildAt(0);
    }

    @Test
    public void buttonAndRadioGroupSendTheirXmlInstructToTheirEngine() {
        Host host = Robolectric.setupActivity(Host.class);
        // The attributes come as strings: "3" becomes the instruct id, and "save" becomes the
        // name.
        var button = new EasyEditButton(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isContext, "true").addAttribute(R.attr.instruct, "3")
                .addAttribute(R.attr.requestCode, "save").build());
        button.performClick();
        // The button is the target, instruct 3 is the id, and requestCode "save" is the name.
        assertArrayEquals(new Object[]{button, 3, "save"}, host.calls.get(0));
        var root = new FrameLayout(host);
        var engine = new EngineView(host);
        // callService "@id/iv_photo" is looked up by id among the activity's views, so the engine
        // must carry that id and be in the content view before the click.
        engine.setId(R.id.iv_photo);
        var group = new EasyRadioGroup(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.callService, "@id/iv_photo").addAttribute(R.attr.instruct, "4").build());
        var radio = new RadioButton(host);
        radio.setId(7);
        group.addView(radio);
        root.addView(engine);
        root.addView(group);
        host.setContentView(root);
        radio.performClick();
        // With no requestCode the name is null, and the checked radio's id 7 arrives as the value.
        assertArrayEquals(new Object[]{group, 4, null, 7}, engine.call);
    }

    @Test
    public void swipeRefreshAndToolbarDoTheirScreenJobs() {
        Host host = Robolectric.setupActivity(Host.class);
        var swipe = new EasySwipeRefreshLayout(host, null);
        int[] called = {0};
        swipe.setOnRefreshListener(() -> called[0] = 1);
        // start() turns refreshing on and also calls the listener, which
        // SwipeRefreshLayout.setRefreshing(true) alone does not do.
        swipe.start();
        assertTrue(swipe.isRefreshing() && called[0] == 1);
        swipe.complete();
        assertFalse(swipe.isRefreshing());
        var toolbar = new EasyToolbar(host, null);
        host.setContentView(toolbar);
        // Once the toolbar is in the content view, the activity has a support action bar.
        assertNotNull(host.getSupportActionBar());
        View back = null;
        // The navigation button is found as an ImageButton child; if there are several, the loop
        // keeps the last.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) back = toolbar.getChildAt(i);
        }
        toolbar.setNavigationOnBackListener(v -> called[0] = 2);
        back.performClick();
        assertEquals(2, called[0]);
        // With no listener, the back button finishes the activity instead.
        toolbar.setNavigationOnBackListener(null);
        back.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void adaptersInflateTheirRowsAndBindTheirData() {
        Host host = Robolectric.setupActivity(Host.class);
        var adapter = new AbstractSimpleBaseAdapter<String>(host, com.ms.iportal.R.layout.item_list_recycler, Row.class) {
            @Override
            public void onView(int position, String value, View view, Object holder) {
                ((TextView) ((Row) holder).itemView).setText(value);
            }
        };
        adapter.setDataSource(Arrays.asList("a", "b"));
        // insertItemsSource puts "z" before the existing rows, giving z, a, b, so the first
        // laid-out child shows "z" and three rows exist.
        adapter.insertItemsSource(Arrays.asList("z"));
        var list = new EasyListView(host, null);
        list.setAdapter(adapter);
        assertEquals("z", ((TextView) layout(list)).getText().toString());
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        // Passing row (index 1, showing "a") as convertView for position 2 returns that same view,
        // rebound to "b" through the Row holder kept in its tag.
        assertSame(row, adapter.getView(2, row, list));
        assertSame(row, ((Row) row.getTag()).itemView);
        assertEquals("b", ((TextView) row).getText().toString());

        Surestream ss = new Surestream();
        // This call leaves "课表" under "title", as the recycler's first row shows.
        ss.get("title", "课表");
        // The adapter is given the one Surestream as its data, so the recycler shows a single row
        // bound by Row.onData.
        var recycle = new AbstractRecycleAdapter<Surestream>(host, ss) { };
        // Each ViewHold pairs a layout with a holder class; with only one registered, every row
        // uses item_list_recycler and Row.
        recycle.addViewTypes(new ViewHold<>(com.ms.iportal.R.layout.item_list_recycler, Row.class));
        var recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        recycler.setAdapter(recycle);
        assertEquals("课表", ((TextView) layout(recycler)).getText().toString());
    }
}
