/*
 * Declares a generic callback that receives one value of type T.
 */
package com.ms.asmi.framework.egi;

/**
 * 通用回调方法
 */
public interface ICallbackValue<T> {
    void onValue(T returnValue);
}
