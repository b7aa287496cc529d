/*
 * Abstract FrameLayout base that ties custom list footers to IFooterViewListener, so a footer
 * helper can handle any subclass the same way; its constructors only forward to FrameLayout's.
 */
package com.ms.asmi.framework.ega;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ms.asmi.framework.egi.IFooterViewListener;

/**
 * <pre>
 *  为 FooterListViewHelper 以继承的方式链接起来，并实现统一接口 IFooterViewListener
 *  增加此类来规范化曾添加的脚部的自定义视图。
 * </pre>
 */
public abstract class AbstractBaseFooterView extends FrameLayout implements IFooterViewListener {
    public AbstractBaseFooterView(Context context) {
        super(context);
    }

    public AbstractBaseFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractBaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
