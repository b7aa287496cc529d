/*
 * A Dictionary<Object> whose String keys can be matched regardless of case, which the constructors
 * without a flag turn on. put records each key's lowercase form together with its latest spelling.
 * containsKey, remove and getObject swap the given key for that spelling before calling the
 * parent, so the parent map only ever sees exact spellings.
 */
package com.ms.asmi.framework.util;

import java.util.Map;

public class HashMap extends Dictionary<Object> {
    /**
     * Maps each lowercase key to the spelling last put; entries remain after remove.
     */
    private java.util.HashMap<String, String> keys = new java.util.HashMap<>();
    /**
     * Because keys is filled either way, turning this on later also matches entries that were put
     * while it was off.
     */
    private boolean caseInsensitive;

    private static final long serialVersionUID = 1247622951578275704L;

    public HashMap(int initialCapacity, boolean caseInsensitive) {
        super(initialCapacity);
        this.caseInsensitive = caseInsensitive;
    }

    public HashMap(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public HashMap() {
        this(true);
    }

    public HashMap(int initialCapacity) {
        this(initialCapacity, true);
    }

    @Override
    public Object put(String key, Object value) {
        // The mapping is recorded even when case-insensitivity is off. With it on, put("ID",2)
        // after put("Id",1) replaces that entry, and a lookup of "id" finds 2.
        if (key != null) {
            String old = keys.put(key.toLowerCase(), key);
            // With the flag off, Id and ID live side by side as separate entries, but keys
            // remembers only the later one.
            if (caseInsensitive && old != null && !old.equals(key))
                super.remove(old);
        }
        return super.put(key, value);
    }

    /**
     * The stored spelling of the key; an unknown key falls back to an exact-case lookup.
     */
    private Object spelling(Object key) {
        String stored = caseInsensitive && key != null ? keys.get(key.toString().toLowerCase()) : null;
        return stored != null ? stored : key;
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(spelling(key));
    }

    @Override
    public Object remove(Object key) {
        return super.remove(spelling(key));
    }

    @Override
    public Object getObject(Object key) {
        // Only String keys are translated here, whereas spelling() converts any key with toString;
        // any other key is looked up unchanged.
        boolean isStr = key instanceof String;
        if (caseInsensitive && key != null && isStr) {
            String newKey = ((String) key).toLowerCase();
            if (keys.containsKey(newKey)) {
                key = keys.get(newKey);
            }
        }
        return super.get(key);
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        if (m != null) {
            for (Map.Entry<? extends String, ? extends Object> entry : m.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

}
