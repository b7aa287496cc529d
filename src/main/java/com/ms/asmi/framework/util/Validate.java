package com.ms.asmi.framework.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 校验工具
 */
public class Validate {

    /**
     * True for null, an empty text, collection, map or array. Text is not trimmed, so " " is not
     * empty.
     */
    public static boolean isEmpty(Object object) {
        if (object == null)
            return true;
        if (object instanceof CharSequence)
            return ((CharSequence) object).length() == 0;
        if (object instanceof Collection)
            return ((Collection) object).isEmpty();
        if (object instanceof Map)
            return ((Map) object).isEmpty();
        if (object.getClass().isArray())
            return Array.getLength(object) == 0;
        return false;
    }
}
