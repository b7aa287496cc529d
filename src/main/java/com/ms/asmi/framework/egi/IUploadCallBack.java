package com.ms.asmi.framework.egi;

import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.util.HashMap;

/**
 * 上传回调方法
 */
public interface IUploadCallBack {
    /**
     * 上传状态改变发送消息
     * @param surestream 状态发生改变时的数据存储对象
     * @param progress 上传进度
     * @param exception 异常
     */
    void onValue(HashMap surestream, float progress, RException exception);
}
