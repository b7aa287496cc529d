/*
 * A thin bar whose filled width follows the last ratio set. Each change redraws the view.
 */
package com.ms.asmi.framework.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.asmi.framework.R;

/**
 * 页面加载进度条（细条），按 current/max 的比例绘制
 */
public class EasyProgressBarLoading extends View {
    private final Paint paint = new Paint();
    /**
     * The fraction of the width to fill. One means the full width.
     */
    private float progress = 0f;

    public EasyProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setNormalProgress(float current, float max) {
        // Current 30 and max 120 give 0.25. The invalidate call schedules onDraw to repaint at
        // that width.
        this.progress = current / max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills from the left edge, over the full height, across progress times the view's width.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
