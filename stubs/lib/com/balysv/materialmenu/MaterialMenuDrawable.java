package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for balysv material-menu's MaterialMenuDrawable (not served here): a plain 24dp drawable
 * that draws three bars (BURGER) or a back arrow (ARROW), without the morphing animation.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * Only THIN is defined in this stub; the library's Stroke also has REGULAR and EXTRA_THIN.
     */
    public enum Stroke {
        THIN(2);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    /**
     * Only two states exist in this stub; the library's IconState also has X and CHECK.
     */
    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.strokeWidth * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.left + bounds.width() / 6f;
        float right = bounds.right - bounds.width() / 6f;
        float centerY = bounds.exactCenterY();
        if (iconState == IconState.ARROW) {
            float arm = (right - left) / 2;
            canvas.drawLine(left, centerY, right, centerY, paint);
            canvas.drawLine(left, centerY, left + arm, centerY - arm, paint);
            canvas.drawLine(left, centerY, left + arm, centerY + arm, paint);
        } else {
            float gap = bounds.height() / 4f;
            for (int i = -1; i <= 1; i++) {
                canvas.drawLine(left, centerY + i * gap, right, centerY + i * gap, paint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
