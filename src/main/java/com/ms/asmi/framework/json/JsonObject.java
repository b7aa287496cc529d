/*
 * Wraps an org.json JSONObject, converting between the raw org.json types and JsonObject/JsonArray
 * on every put and get. It can also build an object from a bean's getters. The static wrap and
 * unwrap helpers are shared with JsonArray and keep raw org.json objects from leaking to callers.
 */
package com.ms.asmi.framework.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Json 对象，解析与输出由平台的 org.json 完成；取出的嵌套值为 JsonObject / JsonArray
 */
public class JsonObject {
    /**
     * The org.json null marker. Store it to keep a key whose value is null.
     */
    public static final Object NULL = JSONObject.NULL;

    final JSONObject json;

    public JsonObject() {
        this.json = new JSONObject();
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public JsonObject(String source) throws JsonException {
        try {
            this.json = new JSONObject(source);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Each public getter (getX / isX, no arguments) with a non-null result gives key x.
     */
    public JsonObject(Object bean) throws JsonException {
        this();
        try {
            // getMethods covers public methods only, inherited ones included.
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                String key = "";
                // getClass is skipped so the class object never becomes a key.
                if (name.startsWith("get") && !"getClass".equals(name)) {
                    key = name.substring(3);
                } else if (name.startsWith("is")) {
                    key = name.substring(2);
                }
                // The name must continue with a capital letter after the prefix, and the method
                // must take no arguments. A bare "get" or "is" gives an empty key and is skipped.
                if (key.length() > 0 && Character.isUpperCase(key.charAt(0)) && method.getParameterTypes().length == 0) {
                    // Keys starting with two capitals stay as they are: getName gives name,
                    // isActive gives active, getX gives x, but getURL gives URL.
                    if (key.length() == 1 || !Character.isUpperCase(key.charAt(1))) {
                        key = key.substring(0, 1).toLowerCase() + key.substring(1);
                    }
                    Object result = method.invoke(bean);
                    if (result != null) {
                        // JSONObject.wrap turns collections, maps and arrays into org.json values.
                        json.put(key, JSONObject.wrap(result));
                    }
                }
            }
        } catch (Exception e) {
            // A getter that throws, or any reflection failure, surfaces as JsonException.
            throw new JsonException(e);
        }
    }

    public JsonObject put(String key, Object value) throws JsonException {
        try {
            json.put(key, unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    public Object get(String key) throws JsonException {
        try {
            // A missing key makes JSONObject.get throw, which becomes JsonException.
            return wrap(json.get(key));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int length() {
        return json.length();
    }

    public Iterator<String> sortedKeys() {
        // A TreeSet copy, so iteration is in natural string order and later puts do not affect it.
        TreeSet<String> keys = new TreeSet<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys.iterator();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Only JSONObject and JSONArray are wrapped. Strings, numbers, booleans and NULL pass through
     * unchanged.
     */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value;
    }

    /**
     * Gives org.json its own types back, so nested wrappers serialize as JSON rather than as text.
     */
    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        } else if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        return value;
    }
}
