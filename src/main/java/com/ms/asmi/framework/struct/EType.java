/*
 * Kinds of value an EAttribute can carry; None is its default there.
 */
package com.ms.asmi.framework.struct;

public enum EType {
    None,
    Integer,
    Float,
    String,
    Reference,
    Enum,
    Boolean,;
}
