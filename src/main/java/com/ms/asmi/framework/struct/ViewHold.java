/*
 * Pairs a layout resource id with a view holder class and, once set, one holder instance of that
 * class.
 */
package com.ms.asmi.framework.struct;

import com.ms.asmi.framework.ega.AbstractRecycleViewHold;

public class ViewHold<T extends AbstractRecycleViewHold> {
    private int layoutId;
    private Class<T> viewHolderType;
    private T viewHolderValue;

    /**
     * Takes a raw Class, so nothing checks here that it matches T; a wrong class shows up only
     * where the type is later used.
     */
    public ViewHold(int layoutId, Class viewHolderType) {
        this.layoutId = layoutId;
        this.viewHolderType = viewHolderType;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public Class<T> getViewHolderType() {
        return viewHolderType;
    }

    public void setViewHolderType(Class viewHolderType) {
        this.viewHolderType = viewHolderType;
    }

    public T getViewHolderValue() {
        return viewHolderValue;
    }

    public void setViewHolderValue(T viewHolderValue) {
        this.viewHolderValue = viewHolderValue;
    }
}
