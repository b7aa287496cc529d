/*
 * Lets a method hand back a result through an argument it was given.
 */
package com.ms.asmi.framework.struct;

/**
 * 取值结果的容器
 */
public class Value {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
