package com.ms.asmi.framework.egi;

import android.content.Context;

import com.ms.asmi.framework.util.HashMap;

/**
 * 通道接口
 */
public interface ICommunication<S extends ISurestream> {
    /**
     * 获取通道配置
     *
     * @return 返回通道基础信息
     */
    HashMap getConfig(Context context);
}
