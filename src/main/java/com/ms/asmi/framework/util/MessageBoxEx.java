/*
 * Shows modal alert dialogs and centered toasts through one lazily created shared instance. The
 * core show method builds a non-cancelable AlertDialog with a bold title and picks buttons from
 * the PositiveButtonEvent entries passed in. When no events are given it falls back to a single OK
 * button. Only in that fallback are the buttons wired to the close callback and restyled. info,
 * warn and error only add a fixed title, and reasonAnalysis chooses between them, a toast or
 * nothing based on a reason code.
 */
package com.ms.asmi.framework.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ms.asmi.framework.R;
import com.ms.asmi.framework.egi.ICallbackValue;
import com.ms.asmi.framework.egi.IMessageBox;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.Alerts;
import com.ms.asmi.framework.struct.Pair;
import com.ms.asmi.framework.struct.PositiveButtonEvent;

public final class MessageBoxEx implements IMessageBox {

    /**
     * Guards the one-time creation of _instance.
     */
    protected static final Object lock = new Object();
    private static MessageBoxEx _instance = null;

    private MessageBoxEx() {

    }

    /**
     * Double-checked creation: the lock is taken only while _instance is still null, and the
     * second check inside keeps two threads from each creating an instance.
     */
    public static MessageBoxEx instance() {
        if (_instance == null) {
            synchronized (lock) {
                if (_instance == null) {
                    _instance = new MessageBoxEx();
                }
            }
        }
        return _instance;
    }

    /**
     * @param events 第一个PositiveButtonEvent作为确定按钮，其余作为否定按钮（后设置的覆盖先设置的）
     */
    @Override
    public void show(Context context, String title, String msg, Pair... events) {
        show(context, title, msg, null, events);
    }

    /**
     * @param callback 消息框关闭回调
     * @param events 第一个PositiveButtonEvent作为确定按钮，其余作为否定按钮（后设置的覆盖先设置的）
     */
    @Override
    public void show(Context context, String title, String msg, ICallbackValue<Boolean> callback, Pair... events) {
        // Nothing is shown when AppContext reports the context's activity as destroyed, and the
        // callback is not called either.
        if (AppContext.isActivityDestroy(context)) {
            return;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        StyleSpan ss = new StyleSpan(android.graphics.Typeface.BOLD);
        // title must not be null because its length is read; the bold span covers the whole title.
        ssb.setSpan(ss, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.asmiDiglog).setTitle(ssb).setMessage(msg);
        // The dialog cannot be closed by back or an outside touch, only by its buttons.
        builder.setCancelable(false);

        // index counts only PositiveButtonEvent entries and stays below events.length, so index %
        // events.length is zero only for the first one. For example, events A, B and C, all
        // PositiveButtonEvent, make A the positive button and B the negative one, and then C
        // replaces B. Null entries and other Pair types are skipped; if no entry is a
        // PositiveButtonEvent, the dialog gets no buttons.
        int index = 0;
        if (events != null && events.length > 0) {
            for (Pair event : events) {
                if (event == null) {
                    continue;
                }
                if (event instanceof PositiveButtonEvent) {
                    if (index % events.length == 0){
                        builder.setPositiveButton(((PositiveButtonEvent) event).getKey(), ((PositiveButtonEvent) event).getValue());
                    } else {
                        builder.setNegativeButton(((PositiveButtonEvent) event).getKey(), ((PositiveButtonEvent) event).getValue());
                    }
                    index++;
                }
            }
        } else {
            // Covers both a null events array and an empty one; calling show without varargs
            // passes an empty array, not null.
            builder.setPositiveButton(PositiveButtonEvent.OK.getKey(), PositiveButtonEvent.OK.getValue());
        }

        AlertDialog dialog = builder.create();
        // If showing fails, the method returns quietly and the callback never runs.
        try {
            dialog.show();
        }catch (Exception ex){
            return;
        }

        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Runs only in the default-button case, and only when the negative button is absent or has
        // no text. The close listener, which dismisses and reports true, is attached only when
        // events was passed explicitly as null.
        if ((events == null || events.length == 0) && (btnNegative == null || btnNegative.getText().length() == 0)) {
            if (events == null) {
                btnNegative.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onValue(true);
                    }
                });
            }
            btnNegative.setTextColor(ContextCompat.getColor(context, R.color.gray));
            btnNegative.setTextSize(16);
        }

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // In the default-button case the positive button's listener is replaced, so the OK event's
        // own listener no longer runs and the dialog must be dismissed here; the callback receives
        // false. The listener is attached only if the negative button is absent or blank, but the
        // button is tinted and set to 16sp in either case.
        if ((events == null || events.length == 0) && btnPositive != null) {
            if (btnNegative == null || btnNegative.getText().length() == 0) {
                btnPositive.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onValue(false);
                    }
                });
            }
            btnPositive.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            btnPositive.setTextSize(16);
        }
    }

    @Override
    public void info(Context context, String msg) {
        // Uses the fixed title 提示; warn and error below differ only in their titles, 警告 and 错误.
        show(context, "提示", msg);
    }

    @Override
    public void info(Context context, String msg, ICallbackValue<Boolean> callback) {
        show(context, "提示", msg, callback);
    }

    @Override
    public void warn(Context context, String msg) {
        show(context, "警告", msg);
    }

    @Override
    public void warn(Context context, String msg, ICallbackValue<Boolean> callback) {
        show(context, "警告", msg, callback);
    }

    @Override
    public void error(Context context, String msg) {
        show(context, "错误", msg);
    }

    @Override
    public void error(Context context, String msg, ICallbackValue<Boolean> callback) {
        show(context, "错误", msg, callback);
    }

    @Override
    public void show(Context context, String msg, int time) {
        Toast toast = Toast.makeText(context, msg, time);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    @Override
    public void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void reasonAnalysis(Context context, String reasoncode, String reasonremark, Alerts option) {
        switch (option) {
            case All:
                if (RWarn._000000.equals(reasoncode))
                    info(context, reasonremark);
                else
                    error(context, reasonremark);
                break;
            case Default:
                if (!RWarn._000000.equals(reasoncode)) {
                    if ("799009".equals(reasoncode) || "999600".equals(reasoncode)) {
                        show(context, reasonremark);
                    } else
                        error(context, reasonremark);
                }
                break;
            default:
                break;
        }
    }
}
