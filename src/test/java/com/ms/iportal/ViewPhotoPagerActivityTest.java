/*
 * Checks ViewPhotoPagerActivity. The page position and count in the title follow swipes, and
 * tapping a page hides the app bar. The first row of the menu's sheet saves the image and shows a
 * success toast.
 */
package com.ms.iportal;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ms.iportal.app.common.ViewPhotoPagerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewPhotoPagerActivityTest extends AppTestCase {

    @Test
    public void swipesTogglesTheAppBarAndSavesToTheGallery() {
        ViewPhotoPagerActivity activity = start(ViewPhotoPagerActivity.class,
                "urls", List.of(BASE + "files/campus.png?1", BASE + "files/campus.png?2", BASE + "files/campus.png?3"),
                "url", BASE + "files/campus.png?2");
        TextView title = activity.findViewById(R.id.toolbarTitle);
        assertEquals("查看图片(2/3)", title.getText().toString());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        assertEquals("查看图片(3/3)", title.getText().toString());
        // Waits until the last attached page has an image drawn.
        waitFor(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null);
        assertNull(ShadowToast.getLatestToast());

        View appbar = activity.findViewById(R.id.appbar);
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, appbar.getVisibility());

        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0));
        WebViewActivityTest.choose(0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
