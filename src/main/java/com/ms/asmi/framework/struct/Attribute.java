/*
 * Serializable key-value bag with an optional integer request code. Typed reads go through
 * Typecast and fall back to a caller default when the conversion yields null. Values placed in
 * buffer must themselves be serializable for the object to serialize.
 */
package com.ms.asmi.framework.struct;

import com.ms.asmi.framework.util.Typecast;
import com.ms.asmi.framework.util.Validate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Attribute implements Serializable {
    /**
     * Public, and getBuffer hands out this same instance, so outside edits change this attribute
     * directly.
     */
    public final HashMap<String, Object> buffer = new HashMap<>();
    public Integer requestCode;

    public Attribute() {

    }

    public Attribute(Integer requestCode) {
        this.requestCode = requestCode;
    }


    public boolean isEmpty(String key) {
        // Judges the stored value with Validate.isEmpty; a missing key reaches it as null.
        return Validate.isEmpty(get(key));
    }


    public void put(String key, Object value) {
        this.buffer.put(key, value);
    }

    public boolean containsKey(String key) {
        return buffer.containsKey(key);
    }

    public Object get(String key) {
        return buffer.get(key);
    }

    /**
     * 请求码
     */
    public void setRequestCode(Integer requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * 获取请求码
     */
    public Integer getRequestCode() {
        return this.requestCode;
    }

    public void setBuffer(HashMap<String, Object> buffer) {

    }

    public HashMap<String, Object> getBuffer() {
        return this.buffer;
    }

    public void putAll(Map map) {
        // A null map is ignored; keys already present are overwritten by the map's entries.
        if (map != null)
            this.buffer.putAll(map);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        String d = Typecast.getString(this.buffer.get(key));
        // Falls back to def only when Typecast.getString returns null; an empty string is returned
        // as it is.
        if (d == null) {
            return def;
        }
        return d;
    }

    public Boolean getBoolean(String key, Boolean def) {
        Boolean d = Typecast.getBoolean(this.buffer.get(key));
        if (d == null) {
            return def;
        }
        return d;
    }

    public boolean isEmpty() {
        return this.buffer.isEmpty();
    }

}
