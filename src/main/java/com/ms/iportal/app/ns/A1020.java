/*
 * When route is clear, clears Glide's memory and disk caches, logs every file in the cache,
 * downloads and share directories, then deletes those three directories. The work is posted to the
 * UI thread, any other route does nothing, and the reason is recorded without waiting.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class A1020 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        Activity activity = reqStream.getActivity();
        activity.runOnUiThread(() -> {
            String route = reqStream.getString("route");
            if ("clear".equals(route)) {
                // Glide's clearMemory has to run on the main thread, which this posted block is
                // on.
                Glide.get(activity).clearMemory();
                try {
                    // Glide's clearDiskCache must not run on the main thread. After runOnUiThread
                    // this branch is normally taken, so the disk clear goes to a new thread, and
                    // the deletions below do not wait for it.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        new Thread(() -> {//worker thread
                            Glide.get(activity).clearDiskCache();
                        }).start();
                    } else {
                        Glide.get(activity).clearDiskCache();
                    }

                    //CACHED
                    for (File file : PathUtils.getCacheDir().listFiles()) {
                        Log.d("A1020", "File(" + file.getAbsolutePath() + "), Time("
                                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())) + ")");
                    }
                    for (File file : PathUtils.getDownsDir().listFiles()) {
                        Log.d("A1020", "File(" + file.getAbsolutePath() + "), Time("
                                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())) + ")");
                    }
                    for (File file : PathUtils.getShareDir().listFiles()) {
                        Log.d("A1020", "File(" + file.getAbsolutePath() + "), Time("
                                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())) + ")");
                    }

                    FileUtils.deleteDirectory(PathUtils.getCacheDir());
                    FileUtils.deleteDirectory(PathUtils.getDownsDir());
                    FileUtils.deleteDirectory(PathUtils.getShareDir());
                } catch (Exception e) {
                    Log.e("A1020", "Exception(" + e.getMessage() + ")", e);
                }
            }
        });
        reqStream.putReason(RWarn._000000, "success");
    }

}
