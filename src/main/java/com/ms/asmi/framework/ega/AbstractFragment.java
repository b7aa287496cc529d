/*
 * Fragment base that builds its view through the no-argument onCreateView, then runs onEvent so
 * listeners can be wired to the new views. It forwards onActivityCreated to a no-argument hook.
 * The hosting activity is captured in onCreate and used as the context for inflateView.
 * Integer-keyed buffers are held through IBuffer, as in the activity base.
 */
package com.ms.asmi.framework.ega;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ms.asmi.framework.egi.IBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 创建此类以作为标准模板，所有自定义 fragment 全部 继承此类。
 * 1. 此类同意提供平面界面的生成线索 onCreateview()
 * 2. 为子类 内联fragment 提供标准接口供外引擎使用 inflateView()
 * </pre>
 */
public abstract class AbstractFragment extends Fragment implements IBuffer {
    private final Map<Integer, com.ms.asmi.framework.util.HashMap> buffers = new HashMap<>();
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, so inflateView depends on onCreate having run; before that the activity
        // field is null.
        this.activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater, container and saved state are not passed on; subclasses build the view
        // themselves, often with inflateView.
        View view = this.onCreateView();
        // Runs after the view exists, so event setup can find views in it.
        this.onEvent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.onActivityCreated();
    }

    /**
     * 可以做的 事情：view 的 type 设定，view 的内容，回调函数，引擎的设定；
     */
    public abstract View onCreateView();

    public View inflateView(int layout) {
        return inflateView(layout, null);
    }

    public View inflateView(int layout, ViewGroup layoutSelect) {
        // With a null parent the layout's root layout parameters are not applied; passing a parent
        // also attaches the view to it.
        return View.inflate(this.activity, layout, layoutSelect);
    }

    /**
     * 检测 view 的有效性；
     */
    public void onCheckView() {

    }

    protected void onEvent() {

    }

    protected void onActivityCreated() {

    }

    @Override
    public com.ms.asmi.framework.util.HashMap getBuffer(int key) {
        return this.buffers.get(key);
    }

    @Override
    public com.ms.asmi.framework.util.HashMap setBuffer(int key, com.ms.asmi.framework.util.HashMap buffer) {
        return this.buffers.put(key, buffer);
    }

    @Override
    public com.ms.asmi.framework.util.HashMap removeBuffer(int key) {
        return this.buffers.remove(key);
    }

    @Override
    public void clearBuffers() {
        this.buffers.clear();
    }
}
