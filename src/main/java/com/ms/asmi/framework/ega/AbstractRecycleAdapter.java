/*
 * RecyclerView adapter in which every position is its own view type, backed by a list of ViewHold
 * entries holding a layout id, a holder class and a cached holder. onCreateViewHolder inflates and
 * builds one holder per entry the first time, then returns the cached one. onBindViewHolder hands
 * the whole shared surestream object to that entry's holder. The item count is the number of
 * entries, so adding or removing entries changes the rows shown.
 */
package com.ms.asmi.framework.ega;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.EVariable;
import com.ms.asmi.framework.struct.ViewHold;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractRecycleAdapter<T extends ISurestream> extends RecyclerView.Adapter<AbstractRecycleViewHold> {
    static final String TAG = AbstractRecycleAdapter.class.getSimpleName();
    protected final Context context;
    protected T surestream;
    protected List<ViewHold<AbstractRecycleViewHold>> viewTypes = new LinkedList<>();
    protected final LayoutInflater layoutInflater;

    public AbstractRecycleAdapter(Context context, T surestream) {
        this.context = context;
        this.surestream = surestream;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public T surestream() {
        return this.surestream;
    }

    @Override
    public int getItemViewType(int position) {
        // With the position as view type, onCreateViewHolder receives an index into viewTypes.
        return position;
    }

    @Override
    public int getItemCount() {
        // Rows come from the registered entries, not from surestream.
        return this.viewTypes.size();
    }

    /**
     * 获取 viewtype ，对于每种type，不再次创建 view holder
     */
    @Override
    public AbstractRecycleViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type past the list end, or a null entry, makes this return null.
        if (viewType < this.viewTypes.size()) {
            ViewHold<AbstractRecycleViewHold> viewHold = this.viewTypes.get(viewType);
            if (viewHold != null) {
                // A holder is built only once per entry; later calls for that type return the same
                // instance.
                if (viewHold.getViewHolderValue() == null) {
                    View view = layoutInflater.inflate(viewHold.getLayoutId(), null);
                    // The holder class is built with a View argument, so it needs a constructor
                    // taking the inflated view; a null result raises RException.
                    AbstractRecycleViewHold recycleViewHold = AppContext.newInstance(viewHold.getViewHolderType(), EVariable.ofClassValue(View.class, view));
                    if (recycleViewHold == null) {
                        throw new RException(RException._999998, "RecycleViewHold 为空.");
                    }
                    viewHold.setViewHolderValue(recycleViewHold);
                }
                return viewHold.getViewHolderValue();
            }
        }

        return null;
    }

    /**
     * 通过序号 定位数据，然后转发到 holder 进行处理
     */
    @Override
    public void onBindViewHolder(AbstractRecycleViewHold holder, int position) {
        ViewHold<AbstractRecycleViewHold> viewHold = this.viewTypes.get(position);
        if (viewHold != null && viewHold.getViewHolderValue() != null) {
            // Every holder receives the same surestream, not a per-position item; each decides
            // which part of it to show.
            viewHold.getViewHolderValue().onData(this.surestream);
        }
    }

    public List<ViewHold<AbstractRecycleViewHold>> getViewTypes() {
        return this.viewTypes;
    }

    public void addViewTypes(ViewHold<AbstractRecycleViewHold> viewHold) {
        // Adding or removing entries does not call notifyDataSetChanged; the caller must do it for
        // the change to appear.
        this.viewTypes.add(viewHold);
    }

    public void deleteViewTypes(ViewHold<AbstractRecycleViewHold> viewHold) {
        this.viewTypes.remove(viewHold);
    }

    public void clearViewTypes() {
        this.viewTypes.clear();
    }
}
