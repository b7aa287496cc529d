package com.ms.asmi.framework.struct;

import java.util.List;
import java.util.Map;

/**
 * 按路径遍历取数：key 以“.”分隔，经过嵌套的 Map（按键）和 List（按下标），如 "menus.items.0.name"
 */
public class ErgodicKey2Value {

    /**
     * The value found is placed in value; a path that breaks off leaves null there.
     */
    public static void get(Map map, String key, Value value) {
        Object current = map;
        for (String name : key.split("\\.")) {
            if (current instanceof Map) {
                current = ((Map) current).get(name);
            } else if (current instanceof List) {
                try {
                    current = ((List) current).get(Integer.parseInt(name));
                } catch (RuntimeException e) {
                    current = null;
                }
            } else {
                current = null;
            }
        }
        value.setValue(current);
    }
}
