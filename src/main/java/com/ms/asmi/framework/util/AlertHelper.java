/*
 * Static front for user messages: most calls forward to one shared IMessageBox, which starts as
 * MessageBoxEx.instance() and can be swapped with setMessageBox. A few methods add their own
 * steps: closing an activity after a toast, guarding a confirm dialog against a destroyed
 * activity, and building a coloured Snackbar directly.
 */
package com.ms.asmi.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ms.asmi.framework.R;
import com.ms.asmi.framework.egi.ICallbackValue;
import com.ms.asmi.framework.egi.IMessageBox;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.Alerts;
import com.ms.asmi.framework.struct.Pair;
import com.ms.asmi.framework.struct.PositiveButtonEvent;

public class AlertHelper {
    private static IMessageBox messageBox =  MessageBoxEx.instance();

    public static IMessageBox getMessageBox() {
        return messageBox;
    }

    /**
     * Static field, so the replacement applies to every later call from anywhere in the process.
     */
    public static void setMessageBox(IMessageBox messageBox) {
        AlertHelper.messageBox = messageBox;
    }

    public static void info(Context context, String info) {
        messageBox.info(context, info);
    }


    public static void info(Context context, String info, ICallbackValue<Boolean> callback) {
        messageBox.info(context, info, callback);

    }

    public static void error(Context context, String info) {
        messageBox.error(context, info);

    }

    public static void error(Context context, String info, ICallbackValue<Boolean> callback) {
        messageBox.error(context, info, callback);

    }


    public static void show(Context context, String info) {
        messageBox.show(context, info);

    }

    public static void show(Context context, String info, int duration) {
        messageBox.show(context, info, duration);
    }

    /**
     * Shows a short toast. When asked, it then finishes the activity right after the show is
     * requested.
     */
    public static void show(Activity context, String info, boolean isCloseAct) {
        messageBox.show(context, info, Toast.LENGTH_SHORT);
        if (isCloseAct)
            context.finish();
    }

    public static void affirm(Context context, String title, String content, final DialogInterface.OnClickListener okListener) {
        // Delegates with isCancel true, so the dialog gets the cancel button.
        affirm(context, title, content, okListener, true);
    }

    public static void affirm(Context context, String title, String content, final DialogInterface.OnClickListener okListener, boolean isCancel) {
        // Skips the dialog when AppContext reports the context's activity as destroyed.
        if (AppContext.isActivityDestroy(context))
            return;
        // The positive button, labelled 确认, forwards the click to okListener, which must be
        // non-null or the click throws; the second button is PositiveButtonEvent.CANCEL when
        // isCancel is true and null otherwise.
        messageBox.show(context, title, content, new PositiveButtonEvent("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                okListener.onClick(dialog, which);
            }
        }), isCancel ? PositiveButtonEvent.CANCEL : null);
    }


    public static void show(View selfView, String info) {
        // Shows nothing unless the view is non-null and in the activated state.
        if (selfView == null || !selfView.isActivated())
            return;
        Snackbar snackbar = Snackbar.make(selfView, info, Snackbar.LENGTH_SHORT);
        View snackView = snackbar.getView();
        if (snackView != null) {
            // 设置背景
            snackView.setBackgroundColor(Color.BLUE);
            // Recolours the Snackbar's own text view white so it reads on the blue background.
            TextView t = snackView.findViewById(R.id.snackbar_text);
            t.setTextColor(Color.WHITE);
        }
        snackbar.show();
    }


    /**
     * The Pair varargs array is passed through unchanged to the message box.
     */
    public static void show(Context context, String title, String info, Pair... ps) {
        messageBox.show(context, title, info, ps);
    }


    public static void reasonAnalysis(Context context, String reasoncode, String reasonremark, Alerts option) {
        messageBox.reasonAnalysis(context, reasoncode, reasonremark, option);

    }
}
