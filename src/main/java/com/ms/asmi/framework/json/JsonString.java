/*
 * Contract for objects that can render themselves as JSON text.
 */
package com.ms.asmi.framework.json;

public interface JsonString {
    String toJSONString();
}
