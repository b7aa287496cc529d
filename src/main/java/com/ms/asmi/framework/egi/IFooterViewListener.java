package com.ms.asmi.framework.egi;

/**
 * 尾控件显示监听
 */
public interface IFooterViewListener {

    /**
     * 显示没有更多状态时执行
     */
    void onNoMore(CharSequence errorMessage);

    /**
     * 显示错误状态时执行
     */
    void onError(CharSequence errorMessage);

    /**
     * 显示载入更多时执行
     */
    void onLoadingMore();

    /**
     * 网络发生改变
     *
     * @param isNetWorkDisConnected 网络是否断开
     */
    void onNetChange(boolean isNetWorkDisConnected);
}
