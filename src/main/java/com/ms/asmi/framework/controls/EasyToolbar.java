/*
 * Toolbar that, once attached, styles its title, registers itself as the support action bar of an
 * AppCompatActivity host, and shows a white thin arrow as its navigation icon. A navigation click
 * runs the listener set through setNavigationOnBackListener; without one, it finishes the hosting
 * activity.
 */
package com.ms.asmi.framework.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.R;

public class EasyToolbar extends Toolbar {
    private MaterialMenuDrawable materialMenu;
    private OnClickListener backEvent;

    public EasyToolbar(Context context, AttributeSet attrs) {
        // Uses toolbarStyle as the default style, so inflation from XML styles it like a standard
        // Toolbar.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public EasyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置返回事件
     */
    public void setNavigationOnBackListener(OnClickListener onClickListener) {
        // Only stored here; it is read when the icon is clicked, so it can be set before or after
        // attachment.
        this.backEvent = onClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.setTitleTextAppearance(this.getContext(), com.ms.asmi.framework.R.style.ToolbarTitle);
        if (this.getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) this.getContext()).setSupportActionBar(this);
        }

        super.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no back listener and a host that is not an AppCompatActivity, the click
                // does nothing.
                if (backEvent == null) {
                    if (getContext() instanceof AppCompatActivity) {
                        ((AppCompatActivity) getContext()).finish();
                    }
                } else {
                    backEvent.onClick(EasyToolbar.this);
                }
            }
        });

        // A new drawable is created on each attach and set in its ARROW state.
        materialMenu = new MaterialMenuDrawable(this.getContext(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        this.setNavigationIcon(materialMenu);
    }

}
