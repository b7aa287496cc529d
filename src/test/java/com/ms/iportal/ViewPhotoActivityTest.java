package com.ms.iportal;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.ms.iportal.app.common.ViewPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewPhotoActivityTest extends AppTestCase {

    @Test
    public void loadsTheImageOfTheUrlAndWithoutUrlCloses() {
        ViewPhotoActivity activity = start(ViewPhotoActivity.class, "url", "files/photo.png");
        assertEquals("photo", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // the stand-in has no such image
        waitFor(() -> "加载图片失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        assertTrue(start(ViewPhotoActivity.class).isFinishing());
        assertEquals("URL参数不能为空.", ShadowToast.getTextOfLatestToast());
    }
}
