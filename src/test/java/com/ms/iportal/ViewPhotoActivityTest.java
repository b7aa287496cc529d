/*
 * Checks that ViewPhotoActivity shows the image at its url, titled by the file name without its
 * extension, and that without a url it closes with a toast.
 */
package com.ms.iportal;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ms.iportal.app.common.ViewPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewPhotoActivityTest extends AppTestCase {

    @Test
    public void loadsTheImageOfTheUrlAndWithoutUrlCloses() {
        ViewPhotoActivity activity = start(ViewPhotoActivity.class, "url", "files/campus.png");
        assertEquals("campus", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        PhotoView photo = activity.findViewById(R.id.iv_photo);
        waitFor(() -> photo.getDrawable() != null);
        // No toast means the load reported no error.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        assertTrue(start(ViewPhotoActivity.class).isFinishing());
        assertEquals("URL参数不能为空.", ShadowToast.getTextOfLatestToast());
    }
}
