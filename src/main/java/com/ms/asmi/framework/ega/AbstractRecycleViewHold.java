package com.ms.asmi.framework.ega;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.asmi.framework.egi.ISurestream;

/**
 * <pre>
 * 创作此类 来封装 recyleviewhold
 * 提供 2 个功能：
 * 1. 提供context 的内部引用
 * 2. 结构化数据 到 viewhold 标准函数 onData
 * </pre>
 */
public abstract class AbstractRecycleViewHold<T extends ISurestream> extends RecyclerView.ViewHolder {
    protected Context context;

    public AbstractRecycleViewHold(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    public abstract void onData(T surestream);
}
