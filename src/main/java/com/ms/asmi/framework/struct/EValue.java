/*
 * String-keyed pair; c and ofKeyValue build the same thing, the latter delegating to the former.
 */
package com.ms.asmi.framework.struct;

public class EValue extends Pair<String, Object> {

    public EValue(String s, Object o) {
        super(s, o);
    }

    public static EValue c(String aStringValue, Object objValue) {
        return new EValue(aStringValue, objValue);
    }

    public static EValue ofKeyValue(String key, Object value) {
        return c(key, value);
    }
}
