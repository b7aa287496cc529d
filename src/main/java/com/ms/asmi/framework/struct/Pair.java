/*
 * A key and value that subclasses can set directly through the protected fields.
 */
package com.ms.asmi.framework.struct;

/**
 * 键值对
 */
public class Pair<K, V> {
    protected K key;
    protected V value;

    public Pair() {
    }

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
