/*
 * Pull-to-refresh layout preset with a four-colour spinner on a light background, plus start() and
 * complete() to drive refreshing from code. It keeps its own reference to the refresh listener, so
 * start() can show the spinner and run the same callback a user pull would.
 */
package com.ms.asmi.framework.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.asmi.framework.R;

/**
 * 下拉刷新的控件
 */
public class EasySwipeRefreshLayout extends SwipeRefreshLayout {
    private SwipeRefreshLayout.OnRefreshListener listener;

    public EasySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        //设置进度圆圈的4种颜色
        this.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置SwipRefreshLayout圆圈的大小，只有两个值：DEFAULT、LARGE
        this.setSize(SwipeRefreshLayout.DEFAULT);

        //设置背景色，这里设置为白色
        this.setProgressBackgroundColorSchemeResource(android.R.color.background_light);
        // The spinner scales in as it moves from 100 px to 200 px below the top edge.
        this.setProgressViewOffset(true, 100, 200);
        // A pull of 100 px is enough to trigger a refresh.
        this.setDistanceToTriggerSync(100);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Stored so start() can call it, since setRefreshing(true) alone does not notify the
        // listener.
        this.listener = listener;
    }

    public void complete(){
        super.setRefreshing(false);
    }

    public void start(){
        super.setRefreshing(true);
        if(this.listener!=null){
            listener.onRefresh();
        }
    }
}
