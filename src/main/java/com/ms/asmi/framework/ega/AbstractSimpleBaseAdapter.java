/*
 * Adapter in which getView reuses or inflates a row from onLayoutId, obtains its holder through
 * onHolder, then calls onView with the position, item, row and holder. Layout id and holder class
 * can be fixed through the three-argument constructor, or chosen per position by overriding
 * onLayoutId and onHolder.
 */
package com.ms.asmi.framework.ega;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <pre>
 *  简化的适配器基类：通过布局 id 和 holder 类型完成视图的获取与绑定，
 *  子类只需实现 onView 即可显示数据。
 * </pre>
 */
public abstract class AbstractSimpleBaseAdapter<T> extends AbstractBaseAdapter<T> {
    private Integer layoutid;
    private Class holderClass;

    public AbstractSimpleBaseAdapter(Context context) {
        super(context);
    }

    public AbstractSimpleBaseAdapter(Context context, Integer layoutid, Class holderClass) {
        super(context);
        this.layoutid = layoutid;
        this.holderClass = holderClass;
    }

    /**
     * 此方法 是重点摆放的方法；调用方 只需要通过如此一个简单的方法就可以实现显示
     * 这就是 此类封装的初衷；
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused regardless of its layout, so rows with different layout ids get
        // mixed up when views are recycled.
        View view = toView(convertView, onLayoutId(position));
        Object holder = onHolder(position, view);
        // The item is read with get, so a position outside the data source throws.
        T item = this.getDataSource().get(position);
        onView(position, item, view, holder);
        return view;
    }


    /**
     * 业务方面 定义好的控件绑定函数，在获取到view之后调用，参数是 position、item项数据、view 和 holder；
     */
    public abstract void onView(int position, T value, View view, Object holder);

    /**
     * 获取目前需要的视图的 布局Id
     */
    public int onLayoutId(int position) {
        // Unboxing a null layoutid throws, so subclasses created with the one-argument constructor
        // override this method.
        return this.layoutid;
    }

    /**
     * 获取 view 绑定的 holder
     */
    public Object onHolder(int position, View view) {
        return this.toHolder(view, this.holderClass);
    }

}
