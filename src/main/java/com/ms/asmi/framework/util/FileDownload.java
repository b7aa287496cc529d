/*
 * Downloads a file over HTTP into the app cache and reports progress and the result to a callback
 * on the activity's UI thread. start creates an instance and calls downloadFile, which derives a
 * cache file name from the URL's last two path segments. It then either returns a cached copy or
 * queues an OkHttp request that carries the session cookie. The response is streamed into a
 * temporary file with progress rounded to tenths, then copied to the final file. stop sets a
 * volatile flag that the read loop checks, so a running download aborts and its files are removed.
 */
package com.ms.asmi.framework.util;

import android.app.Activity;
import android.util.Log;

import com.ms.asmi.framework.egi.IDownloadCallBack;
import com.ms.asmi.framework.esb.workflow.EsbDefault;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileDownload {
    /**
     * Cleared by stop() on the caller's thread and read in the OkHttp callback thread's copy loop,
     * hence volatile; it is also cleared after any failure, so a later downloadFile on the same
     * instance stops after its first read.
     */
    private volatile boolean isContinue = true;
    /**
     * Last progress value sent to the callback; a value is posted only when it differs, so at most
     * one callback per tenth.
     */
    private volatile float progressValue = 0.0f;
    /**
     * Locale.ROOT keeps the decimal separator a dot, which Float.valueOf needs when the formatted
     * text is parsed back.
     */
    private final DecimalFormat dfpv = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private FileDownload() {
    }

    /**
     * Returns the instance so the caller can later call stop(); the transfer itself continues
     * asynchronously.
     */
    public static FileDownload start(Activity context, String url, IDownloadCallBack callBack, boolean isCache) {
        FileDownload self = new FileDownload();
        self.downloadFile(context, url, callBack, isCache);
        return self;
    }

    public void stop() {
        this.isContinue = false;
    }

    public boolean downloadFile(final Activity context, String url, final IDownloadCallBack callBack, boolean isCache) {
        // With no callback there is nobody to notify, so false is returned silently; a null URL
        // with a callback gets an error at progress 0.
        if (url == null || callBack == null) {
            if (callBack != null) {
                callBack.onValue(null, 0.0f, new RException(RWarn._999897, "download参数不正确"));
            }
            return false;
        }
        // Relative paths are prefixed with the configured easy.asmi.http.url base.
        if (!url.startsWith("http")) {
            url = AppContext.cfg(context).getString("easy.asmi.http.url") + url;
        }
        // Example: a path ending in /files/abc/report.pdf gives prefix abc and name report.pdf, so
        // the cache file is abc-report.pdf and the partial download is abc-report.pdf.tmp.
        String parentUrl = url.substring(0, url.lastIndexOf("/"));
        String prefix = parentUrl.substring(parentUrl.lastIndexOf("/") + 1);
        String name = url.substring(url.lastIndexOf("/") + 1);
        final String fileid = prefix + "-" + name;
        final File file = PathUtils.newFileOfCache(fileid);
        final File tmp = PathUtils.newFileOfCache(fileid + ".tmp");
        // A cached copy is handed to the callback synchronously on the calling thread; if the
        // callback throws, the cached file is deleted and a fresh download follows.
        if (isCache && file.exists()) {
            //从缓存加载
            try {
                callBack.onValue(file, 1.0f, null);
                return true;
            } catch (Exception e) {
                FileUtils.deleteQuietly(file);
            }
        }
        String sessionid = AppContext.getSessionPools().get(Typecast.getBaseUrl(url));
        // A new client per download; the 10-hour read timeout lets slow, large transfers keep
        // running without the read being cut off.
        final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.HOURS).build();
        //创建一个请求
        Request.Builder builder = new Request.Builder();
        if (!Validate.isEmpty(sessionid)) {
            // The &JSESSIONID and &DEVICEID placeholders in the cookie template are replaced with
            // the pooled session id and the device id.
            builder.addHeader("Cookie", "JSESSIONID=&JSESSIONID;ISMOBILE=true;DEVICEID=&DEVICEID".replace("&JSESSIONID", sessionid).replace("&DEVICEID", AppContext.getDeviceId()));
        }
        Request request = builder.url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        //发送请求获取响应
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call failedCall, final IOException ex) {
                // Network-level failure, reported on the UI thread with a null file, progress 0
                // and the exception message.
                context.runOnUiThread(() -> callBack.onValue(null, 0f, new RException(RWarn._999898, "下载失败(" + ex.getMessage() + ")")));
            }

            @Override
            public void onResponse(Call responseCall, final Response response) throws IOException {
                byte[] buf = new byte[1024 * 512];
                try {
                    long total;
                    long current;
                    Log.d(EsbDefault.TAG, "onResponse response.code>>" +  response.code());
                    // Only 2xx and 304 are accepted; any other status closes the response and
                    // throws, and the catch below turns that into an error callback.
                    if (response.code() >= 200 && response.code() < 300 || response.code() == 304) {
                        total = response.body().contentLength();
                        current = 0;
                        Log.d(EsbDefault.TAG, "onResponse: 1" );
                    } else {
                        //不成功处理
                        response.close();
                        throw new RException(RWarn._999898, "状态" + response.code());
                    }
                    // 获取输入流
                    try (InputStream inputStream = response.body().byteStream()) {
                        Log.d(EsbDefault.TAG, "onResponse: 2" );
                        try (FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                            Log.d(EsbDefault.TAG, "onResponse: 3" );
                            int len;
                            while ((len = inputStream.read(buf)) != -1) {
                                // Checked after every read, so stop() takes effect within one
                                // buffer; the throw lands in the catch, which deletes both files.
                                if (!isContinue) {
                                    throw new RException(RException._999998, "文件(" + fileid + ")下载已停止.");
                                }
                                current += len;
                                fileOutputStream.write(buf, 0, len);
                                // Progress is current/total rounded to one decimal: 524288 of
                                // 2000000 bytes is 0.262, formatted as 0.3.
                                float newValue = Float.valueOf(dfpv.format((float) ((double) current / total)));
                                // OkHttp reports a length of -1 when the server sends none, and in
                                // that case no progress is posted.
                                if (total > 0 && progressValue != newValue) {
                                    progressValue = newValue;
                                    context.runOnUiThread(() -> callBack.onValue(null, newValue, null));
                                }
                            }
                        }
                    }
                    // The final file is written only after the whole body is in the .tmp file; if
                    // this copy fails, the catch deletes the partial file.
                    try (InputStream inputStream = new FileInputStream(tmp);
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        IOUtils.copy(inputStream, fileOutputStream);
                    }
                    FileUtils.deleteQuietly(tmp);
                    context.runOnUiThread(() -> callBack.onValue(file, 1f, null));
                } catch (Throwable ex) {
                    // Marks the instance stopped; deleting the files and the error callback both
                    // happen on the UI thread.
                    isContinue = false;
                    RWarn rWarn = new RWarn(RWarn._999898, "下载文件失败(" + ex.getMessage() + ")");
                    Log.e("URLDownload", rWarn.getMessage(), ex);
                    context.runOnUiThread(() -> {
                        FileUtils.deleteQuietly(tmp);
                        FileUtils.deleteQuietly(file);
                        callBack.onValue(null, 0f, rWarn);
                    });
                }
            }
        });
        // True means only that the request was queued; the outcome arrives through the callback.
        return true;
    }
}
