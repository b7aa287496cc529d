package com.ms.asmi.framework.egi;

/**
 * 异步任务执行者
 */
public interface ITask<S extends ISurestream> {

    /**
     * 注册回调方法
     *
     * @param callback 回调方法
     */
    void callback(ICallbackTask<S> callback);

    /**
     * 执行线程方法
     * 执行前请务必执行surestream()方法
     */
    void execute();

    /**
     * Data store the task works on; set it with surestream(S) before calling execute().
     */
    S surestream();

    void surestream(S surestream);
}
