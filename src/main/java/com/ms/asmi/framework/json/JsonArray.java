/*
 * Wraps an org.json JSONArray. Values going in have JsonObject or JsonArray unwrapped to their raw
 * org.json form, and nested values coming out are wrapped back.
 */
package com.ms.asmi.framework.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Json 数组，解析与输出由平台的 org.json 完成；取出的嵌套值为 JsonObject / JsonArray
 */
public class JsonArray {
    /**
     * Package-private so JsonObject.unwrap can hand the raw array to org.json.
     */
    final JSONArray json;

    public JsonArray() {
        this.json = new JSONArray();
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public JsonArray(String source) throws JsonException {
        try {
            this.json = new JSONArray(source);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray put(Object value) {
        json.put(JsonObject.unwrap(value));
        return this;
    }

    public Object get(int index) throws JsonException {
        try {
            // An index out of range raises JSONException, reported as JsonException.
            return JsonObject.wrap(json.get(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int length() {
        return json.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
