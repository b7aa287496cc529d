package com.ms.asmi.framework.egi;

import com.ms.asmi.framework.util.HashMap;

/**
 * Fired after navigation; the overload also carries the initial parameters.
 */
public interface INavEvent {

    /**
     * 导航成功事件
     */
    void onNavEvent();

    /**
     * 导航成功事件
     *
     * @param paramter 初始化参数
     */
    void onNavEvent(HashMap paramter);
}
