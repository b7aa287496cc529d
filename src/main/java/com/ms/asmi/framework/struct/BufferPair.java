/*
 * Pair specialised to a String key and any Object value.
 */
package com.ms.asmi.framework.struct;

/**
 * 缓存,session精简版
 */
public class BufferPair extends Pair<String, Object> {

    public BufferPair() {
    }

    public BufferPair(String aString, Object obj) {
        super(aString, obj);
    }
}
