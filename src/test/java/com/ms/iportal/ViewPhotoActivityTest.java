package com.ms.iportal;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ms.asmi.framework.struct.Attribute;
import com.ms.iportal.app.common.ViewPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewPhotoActivityTest extends AppTestCase {

    @Test
    public void showsTheImageOfTheUrl() {
        Attribute attr = new Attribute();
        attr.put("url", "files/photo.png");
        Intent intent = new Intent().putExtra("asmi_attr", attr);
        ViewPhotoActivity activity = Robolectric.buildActivity(ViewPhotoActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.iv_photo));
    }
}
