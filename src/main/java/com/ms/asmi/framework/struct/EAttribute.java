/*
 * Describes one typed attribute: an integer id, an EType kind, an optional default value, the
 * value's Class and an ICallbackValue for that type. Instances are plain holders, and each part
 * can be replaced later through its setter.
 */
package com.ms.asmi.framework.struct;

import com.ms.asmi.framework.egi.ICallbackValue;

/**
 * T ties the default value, the class token and the callback to one value type.
 */
public class EAttribute<T> {
    /**
     * Without a defaultValue argument, getDefaultValue returns null.
     */
    public EAttribute(int id, EType eType, Class<T> clazz, ICallbackValue<T> callbackValue) {
        this.id = id;
        this.eType = eType;
        this.clazz = clazz;
        this.callbackValue = callbackValue;
    }

    public EAttribute(int id, EType eType, T defaultValue, Class<T> clazz, ICallbackValue<T> callbackValue) {
        this.id = id;
        this.eType = eType;
        this.defaultValue = defaultValue;
        this.clazz = clazz;
        this.callbackValue = callbackValue;
    }

    /**
     * Constructors without an EType leave eType at None, because the field initializer runs before
     * every constructor body even though it is written below them.
     */
    public EAttribute(int id, Class<T> clazz, ICallbackValue<T> callbackValue) {
        this.id = id;
        this.clazz = clazz;
        this.callbackValue = callbackValue;
    }

    public EAttribute(int id, T defaultValue, Class<T> clazz, ICallbackValue<T> callbackValue) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.clazz = clazz;
        this.callbackValue = callbackValue;
    }

    private ICallbackValue<T> callbackValue;
    private int id;
    private EType eType = EType.None;
    private T defaultValue;
    private Class<T> clazz;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void seteType(EType eType) {
        this.eType = eType;
    }

    public EType geteType() {
        return eType;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public ICallbackValue<T> getCallbackValue() {
        return callbackValue;
    }

    public void setCallbackValue(ICallbackValue<T> callbackValue) {
        this.callbackValue = callbackValue;
    }
}
