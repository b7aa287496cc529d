/*
 * Activity base class that locks itself to portrait, joins the shared Activities stack on create,
 * and leaves it on destroy. It serves as a default IEngine whose execute does nothing until a
 * subclass overrides it. It holds integer-keyed buffers through IBuffer, which are cleared on
 * destroy. Framework permission results are reduced to an overall flag plus a per-permission map
 * and passed to the three-argument onRequestPermissionsResult for subclasses.
 */
package com.ms.asmi.framework.ega;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.egi.IBuffer;
import com.ms.asmi.framework.egi.ICallbackPermission;
import com.ms.asmi.framework.egi.IEngine;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.Attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity 基类，可以在其中挂接业务处理引擎。
 */
public class AbstractActivity extends AppCompatActivity implements ICallbackPermission, IEngine, IBuffer {
    /**
     * Set true at the start of onDestroy and never reset; read through isDestroy().
     */
    private boolean destroy = false;
    /**
     * Buffers keyed by int; put returns and replaces any earlier buffer under the same key.
     */
    private final Map<Integer, com.ms.asmi.framework.util.HashMap> buffers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to force portrait is only logged, so creation continues and the activity is
        // still pushed.
        try {
            //修改为全局竖屏显示
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable throwable) {
            Log.e(AppContext.TAG, "AbstractActivity setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT) error!", throwable);
        }
        Activities.shared().pushActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only if every permission was granted. For example, results {GRANTED, DENIED} give
        // false with the map {first:true, second:false}. An empty request leaves it true with an
        // empty map.
        boolean ret = true;
        Map<String, Boolean> rets = new HashMap<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                ret = false;
            }
            rets.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        onRequestPermissionsResult(requestCode, ret, rets);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, boolean ret, Map<String, Boolean> permissions) {

    }

    /**
     * Default engine entry point; controls falling back to their context call this when it
     * implements IEngine.
     */
    @Override
    public void execute(Object sender, Integer instruct, String requestCode, Object... params) {
        // 此处为业务引擎的入口
    }

    @Override
    public com.ms.asmi.framework.util.HashMap getBuffer(int key) {
        return this.buffers.get(key);
    }

    @Override
    public com.ms.asmi.framework.util.HashMap setBuffer(int key, com.ms.asmi.framework.util.HashMap buffer) {
        return this.buffers.put(key, buffer);
    }

    @Override
    public com.ms.asmi.framework.util.HashMap removeBuffer(int key) {
        return this.buffers.remove(key);
    }

    @Override
    public void clearBuffers() {
        this.buffers.clear();
    }

    //region app util

    /**
     * 将一个 activity 实例 进行加载解析 ，生成 Attribute 属性实例
     */
    public Attribute toAttribute() {
        return AppContext.toAttribute(this);
    }
    //endregion

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults (font scale 1) and applies it, so text
        // sizing ignores the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        // Marked destroyed before buffers are cleared and before super.onDestroy, so isDestroy
        // already reports true during teardown.
        this.destroy = true;

        this.clearBuffers();

        super.onDestroy();
        // Removes this activity from the shared stack after the platform's destroy handling.
        Activities.shared().popActivity(this);
    }

    public boolean isDestroy() {
        return this.destroy;
    }
}
