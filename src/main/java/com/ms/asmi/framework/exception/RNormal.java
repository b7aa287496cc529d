/*
 * Subclass of RWarn adding no codes of its own; both constructors only forward.
 */
package com.ms.asmi.framework.exception;

/**
 * 组件处理正常异常
 */
public class RNormal extends RWarn {

    public RNormal(String key, Object... args) {
        super(key, args);
    }


    public RNormal(String message) {
        super(message);
    }


}
