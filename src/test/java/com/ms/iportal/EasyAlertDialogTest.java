/*
 * Checks that an EasyAlertDialog built with an input view survives the activity being recreated.
 * The dialog is shown under the tag 备注 on a plain AppCompatActivity. After recreate() the fragment
 * found by that tag still shows its dialog, and its input title reads the tag.
 */
package com.ms.iportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.iportal.controls.EasyAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EasyAlertDialogTest extends AppTestCase {

    @Test
    public void inputDialogOutlivesARotation() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        EasyAlertDialog dialog = new EasyAlertDialog();
        dialog.onBindViewBuilder(builder -> {
            builder.setPositiveButton("确定", null);
            return "请输入";
        });
        dialog.show(controller.get(), "备注");
        // Lets the dialog's fragment transaction commit before recreation, so the fragment is part
        // of the saved state.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the dialog up again by its tag in the recreated activity's framework fragment
        // manager, so the old dialog instance is not reused.
        EasyAlertDialog shown = (EasyAlertDialog) controller.get().getFragmentManager().findFragmentByTag("备注");
        assertTrue(shown.getDialog().isShowing());
        TextView title = shown.getDialog().findViewById(R.id.inputTitle);
        assertEquals("备注", title.getText().toString());
    }
}
