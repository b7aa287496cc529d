/*
 * Pair keyed by a Class rather than a string, built directly or through the two static factories.
 */
package com.ms.asmi.framework.struct;

public class EVariable extends Pair<Class, Object> {
    public EVariable(Class s, Object o) {
        super(s, o);
    }

    /**
     * Factory pairing a class key with a value.
     */
    public static EVariable c(Class aClass, Object value) {
        return new EVariable(aClass, value);
    }

    /**
     * Same result as c, which it calls.
     */
    public static EVariable ofClassValue(Class aClass, Object value) {
        return c(aClass, value);
    }
}
