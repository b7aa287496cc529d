/*
 * Stores and reads single values in one private preferences file. Every method resolves the file
 * through sp, so calls with different contexts from this app share the same data.
 */
package com.ms.asmi.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.asmi.framework.facade.AppContext;

/**
 * 本地存储（SharedPreferences），所有数据存放在同一个文件中；context 为 null 时使用应用对象
 */
public class SPUtils {
    public static final String FILE_NAME = "asmi_data";

    /**
     * The file name is fixed, so all keys live in one namespace and a key written by one caller is
     * visible to every other.
     */
    private static SharedPreferences sp(Context context) {
        Context ctx = context != null ? context : AppContext.getApplication();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The type of defaultObject decides how the value is read; other types give defaultObject.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultObject) {
        SharedPreferences sp = sp(context);
        Object ret = defaultObject;
        // A null default matches no branch, so the result is null whatever is stored.
        if (defaultObject instanceof String) {
            ret = sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            ret = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            ret = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            ret = sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            ret = sp.getLong(key, (Long) defaultObject);
        }
        // The cast is unchecked: a value stored under a different type than the default's can make
        // the platform getter throw a ClassCastException.
        return (T) ret;
    }

    /**
     * Integer, Boolean, Float and Long keep their type; anything else is stored as text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A Double 1.5 is stored as the text "1.5", and null as the text "null". Read such
            // values back with a String default.
            editor.putString(key, String.valueOf(object));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * Opens one editor per context and removes every key in a single apply. A null entry in the
     * array falls back to the application.
     */
    public static void remove(Context[] contexts, String... keys) {
        for (Context context : contexts) {
            SharedPreferences.Editor editor = sp(context).edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }
}
