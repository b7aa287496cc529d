/*
 * Lets the page write or read string preferences through SPUtils, depending on whether "a-route"
 * is "set" or "get" (case ignored). Any other route does nothing but still reports success. Both
 * branches answer through evaljs when a transcallback name is given.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.ega.AbstractReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;

import java.util.List;
import java.util.Map;

public class A1034 extends AbstractReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        String route = reqStream.getString("a-route");
        String transcallback = reqStream.getString(CApp.K_transcallback);

        if ("set".equalsIgnoreCase(route)) {
            HashMap properties = reqStream.getMap("properties");
            if (!Validate.isEmpty(properties)) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    // An empty value deletes the key. Any other value is stored as its toString()
                    // text.
                    if (!Validate.isEmpty(entry.getValue())) {
                        SPUtils.put(AppContext.getApplication(), entry.getKey(), entry.getValue().toString());
                    } else {
                        SPUtils.remove(AppContext.getApplication(), entry.getKey());
                    }
                }
            }
            if (!Validate.isEmpty(transcallback)) {
                // With transcallback "cb", the script becomes window.cb(true).
                String script = "window.&fun(true)";
                script = script.replace("&fun", transcallback);
                evaljs(script);
            }
        }
        if ("get".equalsIgnoreCase(route)) {
            List<String> properties = reqStream.getList("properties");
            HashMap message = new HashMap();
            if (!Validate.isEmpty(properties)) {
                for (String key : properties) {
                    // Keys that have never been stored come back as an empty string, so the reply
                    // has one entry for each requested key.
                    String val = SPUtils.get(AppContext.getApplication(), key, "");
                    message.put(key, val);
                }
            }
            if (!Validate.isEmpty(transcallback)) {
                // With keys ["a"] stored as "1", the script becomes something like
                // window.cb(true,{"a":"1"}).
                String script = "window.&fun(true,&msg)";
                script = script.replace("&fun", transcallback)
                        .replace("&msg", JsonUtils.map2sjson(message));
                evaljs(script);
            }
        }
        reqStream.putReason(RWarn._000000, "success");
    }
}
