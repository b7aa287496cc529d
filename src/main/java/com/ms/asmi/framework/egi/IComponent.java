/*
 * Declares an empty type with no members, parameterised by a data store type.
 */
package com.ms.asmi.framework.egi;

public interface IComponent<S extends ISurestream> {
}
