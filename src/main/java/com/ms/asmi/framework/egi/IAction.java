/*
 * Declares one callback that applies a value to a target object.
 */
package com.ms.asmi.framework.egi;

/**
 * 数据栈操作接口
 */
public interface IAction {
    void execute(Object target, Object value);
}
