package com.ms.asmi.framework.egi;

/**
 *  请求回调
 */
public interface ReqCallBack<T> {

    /**
     * 成功
     */
    void onReqSuccess(T result);

    /**
     * 失败
     */
    void onReqFailed(String errorMsg);
}
