/*
 * Loads config.properties from the app's assets once per process into a shared map. The first
 * caller's context is used, and contexts passed on later calls are ignored.
 */
package com.ms.asmi.framework.buffer;

import android.content.Context;

import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.HashMap;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * 应用配置，读取 assets/config.properties，进程内只加载一次
 */
public class Config extends HashMap {
    public static final String FILE_NAME = "config.properties";

    /**
     * Volatile, so a thread reading it outside the lock sees a fully filled map.
     */
    private static volatile Config _instance;

    /**
     * A null context falls back to the application.
     */
    public static Config instance(Context context) {
        // The second null check inside the lock stops two racing threads from loading the file
        // twice.
        if (_instance == null) {
            synchronized (Config.class) {
                if (_instance == null) {
                    Context ctx = context != null ? context : AppContext.getApplication();
                    Config config = new Config();
                    InputStream inputStream = null;
                    try {
                        inputStream = ctx.getAssets().open(FILE_NAME);
                        Properties props = new Properties();
                        props.load(inputStream);
                        for (Map.Entry<Object, Object> tmp : props.entrySet()) {
                            // Keys go in as strings. Values are the text read from the file.
                            config.put(tmp.getKey().toString(), tmp.getValue());
                        }
                    } catch (IOException e) {
                        // The field is still null at this point, so the next call tries the load
                        // again.
                        throw new RException(RException._999998, "读取配置(" + FILE_NAME + ")错", e);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                    // Published only after every entry is in, never while the map is half filled.
                    _instance = config;
                }
            }
        }
        return _instance;
    }
}
