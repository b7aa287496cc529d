/*
 * Downloads a url and reports progress and the result to the page through the function named by
 * CApp.K_transcallback. When the download finishes, the file is copied into the downloads
 * directory and opened, and its path is sent back. The listener reads the activity, filename and
 * urlDownload fields after execute returns, so each instance tracks one download.
 */
package com.ms.iportal.app.ns;

import android.app.Activity;
import android.util.Log;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.FileDownload;
import com.ms.asmi.framework.util.PathUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.inner.ActivityResult;
import com.ms.iportal.utils.ShareUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class A1030 implements IReqAction {

    private Activity activity = null;
    private String filename;
    private FileDownload urlDownload;

    @Override
    public void execute(ReqStream reqStream) {
        activity = (Activity) reqStream.getContext();
        //下载文件-开始
        String url = reqStream.getString("url");
        filename = reqStream.getString("filename");
        String transcallback = reqStream.getString(CApp.K_transcallback);
        //文件名称
        if (Validate.isEmpty(filename)) {
            // With no filename, a url whose path ends in files/report.pdf yields report.pdf.
            filename = FilenameUtils.getName(url);
        }
        filename = ShareUtils.trimFilename(filename);

        // An empty url starts nothing and sends no callback, but the reason is still recorded.
        if (!Validate.isEmpty(url)) {
            //start download
            urlDownload = FileDownload.start(activity, url, (file, progressValue, error) -> {
                // The placeholders are replaced as text. For example, a finished file /x/a.pdf
                // with callback onDown gives window.onDown('/x/a.pdf',1,'').
                String script = "window.&fun('&path',&pv,'&error')";
                if (file != null) {
                    try {
                        File fileuse = PathUtils.newFileOfDowns(filename);
                        // A name that resolves outside the downloads directory, such as one
                        // containing ../, is reported through the IOException branch with progress
                        // 0.
                        if (!isInsideDir(PathUtils.getDownsDir(), fileuse)) {
                            throw new IOException("Invalid filename: " + filename);
                        }
                        FileUtils.copyFile(file, fileuse);
                        String path = fileuse.getAbsolutePath();
                        Log.d("A1030", "File>>" + path);
                        //打开文档
                        ShareUtils.openAndroidFile(activity, fileuse);

                        script = script.replace("&fun", transcallback).replace("&path", ActivityResult.escapeJsString(path)).replace("&pv", "1").replace("&error", "");
                        onCallScript(script);
                    } catch (IOException e) {
                        String err = "复制文件IOException(" + e.getMessage() + ")";
                        Log.e("A1030", err, e);
                        script = script.replace("&fun", transcallback).replace("&path", "").replace("&pv", "0").replace("&error", ActivityResult.escapeJsString(err));
                        onCallScript(script);
                    } catch (Throwable e) {
                        urlDownload.stop();
                        Log.e("A1030", "Throwable(" + e.getMessage() + ")", e);
                    }
                } else if (error != null) {
                    script = script.replace("&fun", transcallback).replace("&path", "").replace("&pv", "0").replace("&error", ActivityResult.escapeJsString(String.valueOf(error.getMessage())));
                    onCallScript(script);
                } else {
                    // With neither a file nor an error, this is a progress update passing
                    // progressValue as is.
                    script = script.replace("&fun", transcallback).replace("&path", "").replace("&pv", progressValue + "").replace("&error", "");
                    onCallScript(script);
                }
            }, reqStream.getBoolean("iscache", true));
        }

        reqStream.putReason(RWarn._000000, "success");
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as downs2 from counting as inside downs.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Scripts reach the page only through an activity that implements IAction. If the activity is
     * finishing or destroyed, the download is stopped and the script is dropped.
     */
    private void onCallScript(String script) {
        if (activity != null) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                urlDownload.stop();
            } else {
                if (activity instanceof IAction) {
                    ((IAction) activity).execute(activity, script);
                }
            }
        }
    }

}
