package com.ms.asmi.framework.egi;

/**
 * Receives the outcome of an asynchronous task together with its data store.
 */
public interface ICallbackTask<S extends ISurestream> {

    /**
     * 回调任务返回字段
     *
     * @param result     任务执行结果，true:成功，false:失败
     * @param surestream 线程内容数据
     */
    void onTask(boolean result, S surestream);
}
