package com.ms.asmi.framework.struct;

public class EVariable extends Pair<Class, Object> {
    public EVariable(Class s, Object o) {
        super(s, o);
    }

    /**
     * Factory pairing a class key with a value. aStringValue holds a Class.
     */
    public static EVariable c(Class aStringValue, Object objValue) {
        return new EVariable(aStringValue, objValue);
    }

    public static EVariable ofClassValue(Class aClass, Object value) {
        return c(aClass, value);
    }
}
