/*
 * Multiplies by screen density: 16dp at density 2.0 gives 32px.
 */
package com.ms.asmi.framework.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    public static float dp2px(Context context, float dpVal) {
        return dpVal * context.getResources().getDisplayMetrics().density;
    }
}
