/*
 * Posts form fields and files as one multipart/form-data request on a new background thread, and
 * reports progress and the parsed JSON reply to a callback on the activity's UI thread. The target
 * comes from param.getString("url", ...), with the Casmi.m_HttpService address as its second
 * argument, and the pooled session id is sent as a cookie. Every usable param entry becomes a text
 * part, including url itself. Each file then becomes a part named uploadfiles, and progress is the
 * share of bytes written across all files. stop sets a volatile flag that is checked before each
 * file's contents are written.
 */
package com.ms.asmi.framework.util;

import android.app.Activity;
import android.util.Log;

import com.ms.asmi.framework.constant.Casmi;
import com.ms.asmi.framework.egi.IUploadCallBack;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileUpload {
    private final static String NEWLINE = "\r\n";
    private final static String PREFIX = "--";
    /**
     * Named as the boundary in the Content-Type header; each part opens with -- plus this string,
     * and the body closes with -- boundary --.
     */
    private final static String BOUNDARY = "---------------------------";
    private final static String CHARSET = "UTF-8";
    /**
     * Volatile because stop() runs on the caller's thread while the upload thread reads it.
     */
    private volatile boolean isContinue = true;
    /**
     * Last progress value sent; only changes are posted.
     */
    private volatile float progressValue = 0.0f;
    private final DecimalFormat dfpv = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Returns at once with the instance, which the caller keeps in order to call stop().
     */
    public static FileUpload start(Activity context, HashMap param, List<File> files, final IUploadCallBack callBack) {
        FileUpload self = new FileUpload();
        self.uploadFile(context, param, files, callBack);
        return self;
    }

    public void stop() {
        this.isContinue = false;
    }

    public void uploadFile(Activity context, HashMap param, List<File> files, final IUploadCallBack callBack) {
        // The service URL and its pooled session id are resolved on the calling thread; the
        // session lookup uses this URL even when param supplies a different url.
        String url = Casmi.m_HttpService(context);
        String sessionid = AppContext.getSessionPools().get(Typecast.getBaseUrl(url));
        // Runs on a new plain thread, so every callback is posted through runOnUiThread.
        new Thread(() -> {
            HttpURLConnection conn = null;
            InputStream inStream = null;
            DataOutputStream dos = null;
            try {
                URL uri = new URL(param.getString("url", url));
                conn = (HttpURLConnection) uri.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);//Post 请求不能使用缓存
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("a-ismobile", "true");
                conn.setRequestProperty("a-deviceid", AppContext.getDeviceId());
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                if (!Validate.isEmpty(sessionid)) {
                    conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionid);
                }
                conn.connect();
                dos = new DataOutputStream(conn.getOutputStream());
                // Each usable entry becomes one text part: a boundary line, Content-Disposition
                // with the key as name, a blank line, the value's toString in UTF-8, then CRLF;
                // entries with an empty key or a null value are skipped.
                for (Map.Entry<String, Object> entry : param.entrySet()) {
                    if (Validate.isEmpty(entry.getKey()) || entry.getValue() == null) {
                        continue;
                    }
                    dos.writeBytes(PREFIX + BOUNDARY + NEWLINE);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + NEWLINE);
                    dos.writeBytes(NEWLINE);
                    dos.write(entry.getValue().toString().getBytes(CHARSET));
                    dos.writeBytes(NEWLINE);
                }
                // All file sizes are summed first so that progress spans the whole batch: with
                // files of 3 MB and 2 MB, finishing the first gives 3/5 = 0.6.
                long total = 0;
                long current = 0;
                for (File file : files) {
                    total += FileUtils.sizeOf(file);
                }
                for (File file : files) {
                    // Only the file's base name is sent, and every file uses the same field name,
                    // uploadfiles.
                    String filename = FilenameUtils.getName(file.getName());
                    StringBuilder upbuf = new StringBuilder();
                    upbuf.append(PREFIX).append(BOUNDARY).append(NEWLINE);
                    upbuf.append("Content-Disposition: form-data; name=\"uploadfiles\"; filename=\"" + filename + "\"" + NEWLINE);
                    upbuf.append("Content-Type: application/octet-stream; charset=" + CHARSET + NEWLINE);
                    upbuf.append(NEWLINE);
                    dos.write(upbuf.toString().getBytes());
                    try (FileInputStream fis = new FileInputStream(file)) {
                        // The stop flag is tested once per file, after its part header is written
                        // and before its bytes; a stop during a file takes effect when the next
                        // file begins.
                        if (!isContinue) {
                            throw new RException(RException._999998, "文件上传已被停止.");
                        }
                        byte[] buf = new byte[1024 * 512];
                        int len;
                        while ((len = fis.read(buf)) != -1) {
                            current += len;
                            dos.write(buf, 0, len);
                            // Rounded to one decimal as in the download, so a callback is posted
                            // only when the tenth changes.
                            float newValue = Float.valueOf(dfpv.format((float) ((double) current / total)));
                            if (progressValue != newValue) {
                                progressValue = newValue;
                                context.runOnUiThread(() -> callBack.onValue(null, newValue, null));
                            }
                        }
                    }
                    // CRLF ends the file part before the next boundary or the closing delimiter.
                    dos.write(NEWLINE.getBytes());
                }
                dos.writeBytes(PREFIX + BOUNDARY + PREFIX + NEWLINE);//文件结束分割线
                // Flushed before getResponseCode so that the whole body has reached the connection
                // before the status is read.
                dos.flush();
                //读取HTTP响应
                int res = conn.getResponseCode();
                // Success covers 2xx and 304; the body is read as UTF-8 text and parsed by
                // JsonUtils.map2sjson into the map passed to the callback with progress 1.
                if (res >= 200 && res < 300 || res == 304) {
                    inStream = conn.getInputStream();
                    String downbuf = IOUtils.toString(inStream, CHARSET);
                    HashMap down = JsonUtils.map2sjson(downbuf);
                    context.runOnUiThread(() -> callBack.onValue(down, 1f, null));
                } else {
                    //不成功处理
                    throw new RException(RWarn._999898, "状态" + res);
                }
            } catch (Throwable ex) {
                // Any failure, including a stop or a rejected status, ends in a single error
                // callback with a null result and progress 0.
                RWarn rWarn = new RWarn(RWarn._999898, "上传文件失败(" + ex.getMessage() + ")");
                Log.e("URLUpload", rWarn.getMessage(), ex);
                context.runOnUiThread(() -> callBack.onValue(null, 0f, rWarn));
            } finally {
                // Runs on success and failure alike, closing both streams and disconnecting.
                IOUtils.closeQuietly(inStream);
                IOUtils.closeQuietly(dos);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }
}
