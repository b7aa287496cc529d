package com.huawei.agconnect.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (not served here): reads a value
 * from the app's assets/agconnect-services.json by its path, e.g. "client/app_id"; null when the file
 * or the value is missing.
 */
public class AGConnectServicesConfig {

    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            JSONObject node = new JSONObject(IOUtils.toString(in, "UTF-8"));
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                node = node.getJSONObject(keys[i]);
            }
            return node.getString(keys[keys.length - 1]);
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
