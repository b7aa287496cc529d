/*
 * Toggles the fullscreen window flag to hide or show the status bar.
 */
package com.ms.iportal.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 窗口工具
 */
public class ActivityUtils {

    /**
     * 显示状态栏(退出全屏)
     */
    public static void showStatusbar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 隐藏状态栏(全屏)
     */
    public static void hideStatusbar(Activity activity) {
        // The mask equals the flag, so only the fullscreen bit is set and other window flags are
        // left as they are.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
