package com.ms.iportal;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.ms.asmi.framework.struct.Attribute;
import com.ms.iportal.app.common.ViewPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ViewPhotoActivityTest extends AppTestCase {

    @Test
    public void loadsTheImageOfTheUrlAndWithoutUrlCloses() {
        Attribute attr = new Attribute();
        attr.put("url", "files/photo.png");
        ViewPhotoActivity activity = start(attr);
        assertEquals("photo", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // the stand-in has no such image
        waitFor(() -> "加载图片失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        assertTrue(start(new Attribute()).isFinishing());
        assertEquals("URL参数不能为空.", ShadowToast.getTextOfLatestToast());
    }

    private static ViewPhotoActivity start(Attribute attr) {
        return Robolectric.buildActivity(ViewPhotoActivity.class, new Intent().putExtra("asmi_attr", attr)).setup().get();
    }
}
