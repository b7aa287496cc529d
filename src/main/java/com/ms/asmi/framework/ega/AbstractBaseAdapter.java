/*
 * ListView adapter base that keeps items in a list and exposes them through BaseAdapter's count,
 * item and id methods. Subclasses implement getView using toView to reuse or inflate a row, and
 * toHolder to get a holder built once from the row view and cached in its tag. Items are replaced,
 * prepended, appended or cleared through the data-source methods.
 */
package com.ms.asmi.framework.ega;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.EVariable;

import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 *  适配器的 基类，提供了适配器的细粒度封装
 *  提供ViewHolder 的加载；给 listview 的 item 的 view 的赋值；
 * </pre>
 *
 * @param <T> 数据源结构
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {
    private List<T> dataSource = new LinkedList<>();
    protected Context context;

    public AbstractBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    /**
     * 获取视图；
     * 此函数将当convertView！=null 时直接返回，这样做以便于可以覆盖得到holder
     */
    public View toView(View convertView, int layoutId) {
        // A recycled view is returned as is, which keeps the holder already stored in its tag.
        if (convertView != null) {
            return convertView;
        }
        return View.inflate(this.context, layoutId, null);
    }

    /**
     * 获取绑定的holder,之所以写函数来进行实例化，是为了扩展性
     */
    @SuppressWarnings("unchecked")
    public <H> H toHolder(View view, Class holderClass) {
        // A non-null tag is taken as the holder and cast unchecked; a row whose tag holds
        // something else fails at the caller's use of it.
        Object tag = view.getTag();
        if (tag != null) {
            return (H) tag;
        }
        // The holder class is built with a View argument, so it is expected to have a constructor
        // taking the row view.
        Object instance = AppContext.newInstance(holderClass, EVariable.ofClassValue(View.class, view));
        view.setTag(instance);
        return (H) instance;
    }

    public T getValue(int i) {
        // Returns null for an index at or past the end; a negative index still reaches get and
        // throws.
        if (i < dataSource.size()) {
            return dataSource.get(i);
        }
        return null;
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    public void insertItemsSource(List<T> items) {
        if (items != null) {
            // Items are inserted at the front in their own order; neither this nor addItemsSource
            // calls notifyDataSetChanged, so the list shows them only after the caller does.
            dataSource.addAll(0,items);
        }
    }

    public void addItemsSource(List<T> items) {
        if (items != null) {
            dataSource.addAll(items);
        }
    }

    /**
     * 清空数据源
     */
    public void clearDataSource() {
        this.dataSource.clear();
        // The list is notified here, when it is empty.
        this.notifyDataSetChanged();
    }


    /**
     * 重置数据源
     */
    public AbstractBaseAdapter<T> setDataSource(List<T> items) {
        // The change is notified on clearing, before the new items are added, so a later
        // notifyDataSetChanged is needed to show them.
        this.clearDataSource();
        if (items != null) {
            this.dataSource.addAll(items);
        }
        return this;
    }
}
