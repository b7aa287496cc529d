package com.ms.asmi.framework.struct;

import android.content.DialogInterface;

/**
 * 对话框按钮：按钮文字与点击事件
 */
public class PositiveButtonEvent extends Pair<String, DialogInterface.OnClickListener> {
    /**
     * The dialog closes itself on click; these buttons add no listener.
     */
    public static final PositiveButtonEvent OK = new PositiveButtonEvent("确定", null);
    public static final PositiveButtonEvent CANCEL = new PositiveButtonEvent("取消", null);

    public PositiveButtonEvent(String text, DialogInterface.OnClickListener listener) {
        super(text, listener);
    }
}
