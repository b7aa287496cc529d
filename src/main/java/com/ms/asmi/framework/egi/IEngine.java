/*
 * Declares one method taking a target, numeric id, name and varargs values.
 */
package com.ms.asmi.framework.egi;

public interface IEngine {

    void execute(Object target, Integer id, String name, Object... values);
}
