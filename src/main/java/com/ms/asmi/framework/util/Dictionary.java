/*
 * Insertion-ordered string-keyed map with typed getters: each reads the raw value through
 * getObject, returns it unchanged when it already has the wanted type, and otherwise hands it to a
 * Typecast converter. Only getString, getDouble and getBoolean accept a default, used when the
 * result is null.
 */
package com.ms.asmi.framework.util;

import java.io.File;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dictionary<V> extends LinkedHashMap<String, V> {
    private static final long serialVersionUID = 3885143604636233345L;

    public Dictionary() {
        super();
    }

    public Dictionary(int size) {
        super(size);
    }

    public <T> T get(String key, Class<T> conversionType) {
        Object obj = getObject(key);
        return Typecast.changeType(obj, conversionType);
    }


    /**
     * Unchecked cast: the stored value is returned as is, and a wrong T fails at the caller's
     * assignment.
     */
    public <T> T get(String key) {
        return (T) getObject(key);
    }

    /**
     * super.get reads the raw entry, bypassing the generic get overloads above.
     */
    public Object getObject(Object key) {
        return super.get(key);
    }

    public File getFile(String key) {
        Object obj = getObject(key);
        // A missing key returns null without calling Typecast.getFile.
        if (obj == null)
            return null;

        return Typecast.getFile(obj);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String aDefault) {
        Object obj = getObject(key);
        if (obj == null)
            return aDefault;
        // Any non-null value becomes its String.valueOf text, for example an Integer 5 gives "5".
        return String.valueOf(obj);
    }

    public Float getFloat(String key) {
        Object obj = getObject(key);
        // Fast path: a stored Float is returned without conversion; anything else, including null,
        // goes to Typecast.
        if (obj != null && obj instanceof Float)
            return (Float) obj;
        return Typecast.getFloat(obj);
    }

    public Double getDouble(String key) {
        return getDouble(key, null);
    }

    public Double getDouble(String key, Double aDefault) {
        Object obj = getObject(key);
        if (obj != null && obj instanceof Double)
            return (Double) obj;
        // aDefault applies only when Typecast.getDouble yields null; getDouble("k", 0.0) then
        // returns 0.0.
        obj = Typecast.getDouble(obj);
        if (obj == null)
            return aDefault;
        return (Double) obj;
    }

    public BigDecimal getBigDecimal(String key) {
        Object obj = getObject(key);
        if (obj != null && obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }
        return Typecast.getBigDecimal(obj);
    }


    public Map getMap(String key) {
        return Typecast.getMap(getObject(key));
    }

    public Integer getInt(String key) {
        Object obj = getObject(key);
        if (obj != null && obj instanceof Integer) {
            return (Integer) obj;
        }
        return Typecast.getInt(obj);
    }

    public Long getLong(String key) {
        Object obj = getObject(key);
        if (obj != null && obj instanceof Long) {
            return (Long) obj;
        }
        return Typecast.getLong(obj);
    }

    public Boolean getBoolean(String key) {
        return Typecast.getBoolean(getObject(key));
    }

    public Boolean getBoolean(String key, Boolean aDefault) {
        Boolean ret = getBoolean(key);
        // Example: getBoolean("k", false) returns false when Typecast gives null for the stored
        // value.
        return ret == null ? aDefault : ret;
    }

    public List getList(String key) {
        return Typecast.getList(getObject(key));
    }

    public <T> List<T> getList(String key, Class<T> type) {
        return Typecast.getList(getObject(key), type);
    }

    public Object[] getArray(String key) {
        return Typecast.getArray(getObject(key));
    }


}
