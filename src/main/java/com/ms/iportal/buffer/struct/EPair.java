/*
 * A Pair with text for both key and value, as used by the list adapter.
 */
package com.ms.iportal.buffer.struct;

import com.ms.asmi.framework.struct.Pair;

/**
 * 键值对(文本)
 */
public class EPair extends Pair<String, String> {

    public EPair() {
    }

    public EPair(String key, String value) {
        super(key, value);
    }
}
