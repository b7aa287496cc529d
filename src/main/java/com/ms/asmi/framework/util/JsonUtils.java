/*
 * Converts between Java collections and the framework's JsonObject and JsonArray types, in both
 * directions. Outbound, list2sjson and map2sjson feed map2jsonobject, list2jsonarray and
 * array2jsonarray, which call each other for nested lists, arrays and maps and hand any other
 * object to object2jsonobject. Numbers are written as strings, and map values of Date type become
 * digit strings. Inbound, str2map and str2list parse text, then jsonobject2map and jsonarray2list
 * recurse, turning nested objects into HashMap, arrays into ArrayList and the JSON null marker
 * into Java null. Failures are rethrown as RException with a code and a short message.
 */
package com.ms.asmi.framework.util;

import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.json.JsonArray;
import com.ms.asmi.framework.json.JsonException;
import com.ms.asmi.framework.json.JsonObject;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * sjson、map、list之间的转化工具类
 */
public class JsonUtils {
    /**
     * Any failure from the recursive conversion, including a JsonException, is wrapped in an
     * RException with code _999998; on success the JsonArray's text form is returned.
     */
    public static String list2sjson(List inList) {
        JsonArray sjson = new JsonArray();
        try {
            list2jsonarray(inList, sjson);
        } catch (Exception e) {
            throw new RException(RException._999998, "list转json错", e);
        }
        return sjson.toString();
    }

    /**
     * No try block is needed here because map2jsonobject already wraps its own failures in
     * RException.
     */
    public static String map2sjson(Map inMap) {
        JsonObject jsonObject = new JsonObject();
        map2jsonobject(inMap, jsonObject);
        return jsonObject.toString();
    }

    /**
     * Parses JSON object text into a new HashMap through str2map(String, HashMap), giving the same
     * result as str2map(String).
     */
    public static HashMap map2sjson(String inStr) {
        HashMap result = new HashMap();
        str2map(inStr, result);
        return result;
    }


    /**
     * Copies each entry of inMap into outResult, converting the value by type, so the order of the
     * checks matters. Keys are turned into strings with toString(), and a null key stays null.
     * Nested List, Object[] and Map values recurse, values that are already JsonArray or
     * JsonObject are inserted unchanged, and anything else goes to object2jsonobject.
     */
    public static void map2jsonobject(Map inMap, JsonObject outResult) {
        // Holds the value being converted so the catch block can report its class.
        Object object = null;
        try {
            Set<Map.Entry> sets = inMap.entrySet();
            for (Map.Entry entry : sets) {
                String key = null;
                if (entry.getKey() == null) {
                    key = null;
                } else {
                    key = entry.getKey().toString();
                }
                // A null value is stored as the JsonObject.NULL marker rather than dropped.
                if (entry.getValue() == null) {
                    outResult.put(key, JsonObject.NULL);
                } else if ((object = entry.getValue()) instanceof Character) {
                    outResult.put(key, object);
                } else if ((object = entry.getValue()) instanceof String) {
                    outResult.put(key, object);
                } else if (object instanceof StringBuffer || object instanceof StringBuilder) {
                    outResult.put(key, object.toString());
                } else if (object instanceof Number) {
                    if (object instanceof BigDecimal) {
                        // A positive-scale BigDecimal is formatted with exactly scale decimals in
                        // Locale.ROOT, giving plain notation with a dot. For example, new
                        // BigDecimal("1E-7") has scale 7 and becomes "0.0000001" instead of its
                        // toString form "1E-7".
                        if (((BigDecimal) object).scale() > 0) {
                            outResult.put(key, String.format(Locale.ROOT, "%." + ((BigDecimal) object).scale() + "f", object));
                        } else {
                            // A zero or negative scale uses toString, so new BigDecimal("1E+3")
                            // stays "1E+3".
                            outResult.put(key, String.valueOf(object));
                        }
                    } else {
                        outResult.put(key, String.valueOf(object));
                    }
                } else if ((object instanceof Boolean)) {
                    outResult.put(key, object);
                } else if (object instanceof File) {
                    outResult.put(key, ((File) object).getAbsolutePath());
                } else if (object instanceof Timestamp) {
                    outResult.put(key, new SimpleDateFormat("yyyyMMddHHmmss").format((Timestamp) object));
                } else if (object instanceof Date) {
                    outResult.put(key, new SimpleDateFormat("yyyyMMdd").format((Date) object));
                } else if (object instanceof List) {
                    List list = (List) object;
                    JsonArray array = new JsonArray();
                    list2jsonarray(list, array);
                    outResult.put(key, array);
                } else if (object instanceof Object[]) {
                    Object[] list = (Object[]) object;
                    JsonArray array = new JsonArray();
                    array2jsonarray(list, array);
                    outResult.put(key, array);
                } else if (object instanceof Map) {
                    Map map = (Map) object;
                    JsonObject jsonobject = new JsonObject();
                    map2jsonobject(map, jsonobject);
                    outResult.put(key, jsonobject);
                } else if (object instanceof JsonArray) {
                    outResult.put(key, object);
                } else if (object instanceof JsonObject) {
                    outResult.put(key, object);
                } else if (object instanceof Object) {
                    JsonObject jsonobject = object2jsonobject(object);
                    if (jsonobject != null) {
                        outResult.put(key, jsonobject);
                    }
                }
            }
            return;
        } catch (Exception e) {
            throw new RException(RException._999998, "map转json错" + (object != null ? ", type=" + object.getClass() : ""), e);
        }
    }

    /**
     * Appends each element of inList to outArray in order, using the same conversions as
     * map2jsonobject. StringBuilder, StringBuffer, Timestamp and Date have no case here, so such
     * elements reach object2jsonobject. JsonException is declared rather than wrapped, but nested
     * maps still fail with RException.
     */
    public static void list2jsonarray(List inList, JsonArray outArray) throws JsonException {
        for (Object object : inList) {
            // A null element becomes JsonObject.NULL so later elements keep their positions.
            if (object == null) {
                outArray.put(JsonObject.NULL);
            } else if (object instanceof Character) {
                outArray.put(object);
            } else if (object instanceof String) {
                outArray.put(object);
            } else if (object instanceof Number) {
                // Follows the same BigDecimal rule as map2jsonobject: plain notation when scale is
                // above 0, toString otherwise.
                if (object instanceof BigDecimal) {
                    if (((BigDecimal) object).scale() > 0) {
                        outArray.put(String.format(Locale.ROOT, "%." + ((BigDecimal) object).scale() + "f", object));
                    } else {
                        outArray.put(String.valueOf(object));
                    }
                } else {
                    outArray.put(String.valueOf(object));
                }
            } else if ((object instanceof Boolean)) {
                outArray.put(object);
            } else if (object instanceof File) {
                outArray.put(((File) object).getAbsolutePath());
            } else if (object instanceof List) {
                List sublist = (List) object;
                JsonArray subarray = new JsonArray();
                list2jsonarray(sublist, subarray);
                outArray.put(subarray);
            } else if (object instanceof Object[]) {
                Object[] list = (Object[]) object;
                JsonArray array = new JsonArray();
                array2jsonarray(list, array);
                outArray.put(array);
            } else if (object instanceof Map) {
                Map map = (Map) object;
                JsonObject jsonobject = new JsonObject();
                map2jsonobject(map, jsonobject);
                outArray.put(jsonobject);
            } else if (object instanceof Object) {
                JsonObject jsonobject = object2jsonobject(object);
                if (jsonobject != null) {
                    outArray.put(jsonobject);
                }
            }
        }
    }

    /**
     * Applies the same element conversions as list2jsonarray to an Object[]. Nested Object[]
     * elements recurse here, and nested lists go to list2jsonarray.
     */
    public static void array2jsonarray(Object[] list, JsonArray array) throws JsonException {
        for (Object object : list) {
            if (object == null) {
                array.put(JsonObject.NULL);
            } else if (object instanceof Boolean) {
                array.put(object);
            } else if (object instanceof Character) {
                array.put(object);
            } else if (object instanceof String) {
                array.put(object);
            } else if (object instanceof Number) {
                if (object instanceof BigDecimal) {
                    if (((BigDecimal) object).scale() > 0) {
                        array.put(String.format(Locale.ROOT, "%." + ((BigDecimal) object).scale() + "f", object));
                    } else {
                        array.put(String.valueOf(object));
                    }
                } else {
                    array.put(String.valueOf(object));
                }
            } else if ((object instanceof Boolean)) {
                array.put(object);
            } else if (object instanceof File) {
                array.put(((File) object).getAbsolutePath());
            } else if (object instanceof List) {
                List sublist = (List) object;
                JsonArray subarray = new JsonArray();
                list2jsonarray(sublist, subarray);
                array.put(subarray);
            } else if (object instanceof Object[]) {
                Object[] list2 = (Object[]) object;
                JsonArray array2 = new JsonArray();
                array2jsonarray(list2, array2);
                array.put(array2);
            } else if (object instanceof Map) {
                Map map = (Map) object;
                JsonObject jsonobject = new JsonObject();
                map2jsonobject(map, jsonobject);
                array.put(jsonobject);
            } else if (object instanceof Object) {
                JsonObject jsonobject = object2jsonobject(object);
                if (jsonobject != null) {
                    array.put(jsonobject);
                }
            }
        }
    }

    /**
     * Builds a JsonObject from an arbitrary object with the JsonObject(Object) constructor; any
     * exception is rethrown as RException with code RWarn._999898 and the object's class.
     */
    public static JsonObject object2jsonobject(Object object) {
        try {
            return new JsonObject(object);
        } catch (Exception e) {
            throw new RException(RWarn._999898, "object2jsonobject错" + (object != null ? ", type=" + object.getClass() : ""), e);
        }
    }

    /**
     * Parses inSjson as a JSON array and converts its elements with jsonarray2list into a list
     * presized to the element count. Only JsonException is wrapped, with code RWarn._999898.
     */
    public static List<HashMap> str2list(String inSjson) {
        try {
            JsonArray ja = new JsonArray(inSjson);
            List<HashMap> result = new ArrayList<HashMap>(ja.length());
            jsonarray2list(ja, result);
            return result;
        } catch (JsonException e) {
            throw new RException(RWarn._999898, e, "str2list错");
        }
    }

    /**
     * Returns a new map filled by str2map(String, HashMap).
     */
    public static HashMap str2map(String inSjson) {
        HashMap result = new HashMap();
        str2map(inSjson, result);
        return result;
    }

    /**
     * Keys are read in sorted order, and outResult keeps the order they are put in. A JSON null is
     * stored as a present key with a null value. Nested objects become HashMap and nested arrays
     * become ArrayList, recursively. Existing entries in outResult with the same key are
     * overwritten.
     */
    public static void str2map(String inSjson, HashMap outResult) {
        try {
            JsonObject icbcprocessObj = new JsonObject(inSjson);
            Iterator<?> keys = icbcprocessObj.sortedKeys();
            while (keys.hasNext()) {
                Object tmp = keys.next();
                // Null keys are skipped entirely.
                String key = tmp != null ? tmp.toString() : null;
                if (key != null) {
                    Object obj = icbcprocessObj.get(key);
                    if (obj != null && obj.equals(JsonObject.NULL)) {
                        outResult.put(key, null);
                    } else if (obj instanceof Number) {
                        outResult.put(key, obj);
                    } else if (obj instanceof String) {
                        outResult.put(key, obj);
                    } else if (obj instanceof Timestamp) {
                        outResult.put(key, new SimpleDateFormat("yyyyMMddHHmmss").format((Timestamp) obj));
                    } else if (obj instanceof Date) {
                        outResult.put(key, new SimpleDateFormat("yyyyMMdd").format((Date) obj));
                    } else if (obj instanceof JsonArray) {
                        JsonArray array = (JsonArray) obj;
                        List list = new ArrayList(array.length());
                        jsonarray2list(array, list);
                        outResult.put(key, list);
                    } else if (obj instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject) obj;
                        HashMap map = new HashMap(jsonObject.length());
                        jsonobject2map(jsonObject, map);
                        outResult.put(key, map);
                    } else {
                        // Booleans and any type not matched above are stored unchanged.
                        outResult.put(key, obj);
                    }
                }
            }
        } catch (JsonException e) {
            throw new RException(RWarn._999898, e, "str2map错");
        }
    }

    /**
     * Recursive helper for nested objects, visiting keys in sortedKeys order. It follows the same
     * rules as str2map, except that Timestamp and Date values have no case and are stored
     * unchanged.
     */
    private static void jsonobject2map(JsonObject inJsonobject, HashMap outMap) throws JsonException {
        Iterator<?> keys = inJsonobject.sortedKeys();
        while (keys.hasNext()) {
            Object tmp = keys.next();
            String key = null;
            if (tmp != null) {
                key = tmp.toString();
            } else {
                key = null;
            }
            if (key != null) {
                Object object = inJsonobject.get(key);
                if (object != null && object.equals(JsonObject.NULL)) {
                    outMap.put(key, null);
                } else if (object instanceof Number) {
                    outMap.put(key, object);
                } else if (object instanceof String) {
                    outMap.put(key, object);
                } else if (object instanceof JsonArray) {
                    JsonArray array = (JsonArray) object;
                    List list = new ArrayList(array.length());
                    jsonarray2list(array, list);
                    outMap.put(key, list);
                } else if (object instanceof JsonObject) {
                    JsonObject tmpjsonObject = (JsonObject) object;
                    HashMap submap = new HashMap();
                    jsonobject2map(tmpjsonObject, submap);
                    outMap.put(key, submap);
                } else {
                    outMap.put(key, object);
                }
            }
        }
    }


    /**
     * Walks inArray by index and appends each converted element, so outList gains exactly length()
     * items in the same order. JSON nulls become null entries, nested objects become HashMap and
     * nested arrays become ArrayList.
     */
    private static void jsonarray2list(JsonArray inArray, List outList) throws JsonException {
        int len = inArray.length();
        for (int i = 0; i < len; i++) {
            Object object = inArray.get(i);
            if (object != null && object.equals(JsonObject.NULL)) {
                outList.add(null);
            } else if (object instanceof Number) {
                outList.add(object);
            } else if (object instanceof String) {
                outList.add(object);
            } else if (object instanceof JsonObject) {
                JsonObject tmpjsonObject = (JsonObject) object;
                HashMap map = new HashMap(tmpjsonObject.length());
                jsonobject2map(tmpjsonObject, map);
                outList.add(map);
            } else if (object instanceof JsonArray) {
                JsonArray subarray = (JsonArray) object;
                // The capacity given is the outer array's length; it only sizes the backing store,
                // and the sublist's contents come from the recursive call.
                List sublist = new ArrayList(inArray.length());
                jsonarray2list(subarray, sublist);
                outList.add(sublist);
            } else {
                outList.add(object);
            }
        }
    }
}
