/*
 * Uploads the files listed under "paths" with FileUpload and reports each progress callback to a
 * page function named by the transcallback value. The activity and upload fields are shared with
 * the callback, so scripts reach whichever web view hosts the page, and the upload is stopped once
 * that activity is going away. Success is written to the stream as soon as the upload starts, not
 * when it ends. An empty or missing path list skips uploading but still reports success.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.FileUpload;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.constant.CApp;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class A1031 implements IReqAction {
    private Activity activity = null;
    private FileUpload upload;

    @Override
    public void execute(ReqStream reqStream) {
        activity = reqStream.getActivity();
        List<String> paths = reqStream.getList("paths", String.class);
        String transcallback = reqStream.getString(CApp.K_transcallback);

        if (!Validate.isEmpty(paths)) {
            List<File> files = new LinkedList<>();
            for (String item : paths) {
                files.add(new File(item));
            }
            HashMap param = reqStream.getDownbuf();
            // The transcode falls back to "300200" when the request carries no "a-ptranscode", and
            // the route is copied from "a-proute".
            param.put("transcode", param.getString("a-ptranscode", "300200"));
            param.put("route", param.getString("a-proute"));

            upload = FileUpload.start(activity, param, files, (down, pv, error) -> {
                if (!Validate.isEmpty(transcallback)) {
                    // The placeholders are replaced in order. For example, with transcallback
                    // "onUp", no result map, pv 50 and no error, the script becomes
                    // window.onUp('',50,'').
                    String script = "window.&fun(&path,&pv,'&error')";
                    script = script.replace("&fun", transcallback)
                            .replace("&path", Validate.isEmpty(down) ? "''" : JsonUtils.map2sjson(down))
                            .replace("&pv", String.valueOf(pv))
                            .replace("&error", Validate.isEmpty(error) ? "" : error.getMessage());
                    onCallScript(script);
                }
            });
        }
        reqStream.putReason(RWarn._000000, "success");
    }

    //调用脚本
    private void onCallScript(String script) {
        if (activity != null) {
            // If the activity is destroyed or finishing, no script is sent and the upload is
            // stopped instead, so progress stops reaching a dead page.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                if (activity instanceof WebViewActivity) {
                    ((WebViewActivity) activity).onCallScript(script);
                }
                // These are two separate checks: a WebViewActivity calls its own onCallScript,
                // while MainActivity goes through its web view fragment.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getWebViewFragment().onCallScript(script);
                }
            } else {
                upload.stop();
            }
        }
    }
}
