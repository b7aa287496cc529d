/*
 * Hands files to other apps and brings picked content back into the app's cache folder. Files are
 * exposed through a FileProvider whose authority is the application id plus ".fileprovider", so
 * openAndroidFile can give a viewer read access to a content URI rather than a raw path.
 * openExplorer starts the system picker under CApp.K_RequestCode_2002, and a Uri that picker
 * returns can be passed to copyCacheFile, which names the cached copy through trimFilename.
 */
package com.ms.iportal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.ms.asmi.framework.util.PathUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.BuildConfig;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件分享、打开与选择
 */
public class ShareUtils {
    private static final String TAG = ShareUtils.class.getSimpleName();
    /**
     * Must equal the authority of the app's declared FileProvider, because
     * FileProvider.getUriForFile fails for an authority it has no provider for.
     */
    private static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    /**
     * 文件的FileProvider地址
     */
    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(AppContext.getApplication(), AUTHORITY, file);
    }

    /**
     * 用其它APP打开文件(类型取自扩展名)
     */
    public static void openAndroidFile(Context context, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(file), type == null ? "*/*" : type);
        // Without this flag the receiving app cannot open the content URI, because the provider
        // grants access per intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app accepts the intent, startActivity throws
        // ActivityNotFoundException, and this method lets it propagate.
        context.startActivity(intent);
    }

    /**
     * 整理文件名: 去掉查询串与路径, 去掉首尾空白
     */
    public static String trimFilename(String filename) {
        if (filename == null) return null;
        // The query is cut before getName runs, so a '/' inside it is not taken as a path
        // separator. For example, "dir/x.pdf?p=a/b" becomes "dir/x.pdf" and then "x.pdf", where it
        // would otherwise become "b".
        int i = filename.indexOf('?');
        if (i != -1) {
            filename = filename.substring(0, i);
        }
        return FilenameUtils.getName(filename).trim();
    }

    /**
     * 打开系统文件选择器(请求代码2002)
     * @param types MIME类型, null为全部
     * @param multiple 是否多选
     */
    public static void openExplorer(Activity activity, String[] types, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // ACTION_GET_CONTENT needs a type, so the broad one is set here. The real filter, when
        // given, travels in EXTRA_MIME_TYPES, so a null or empty array leaves every type
        // selectable.
        intent.setType("*/*");
        if (types != null && types.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        // The pick comes back through the activity's onActivityResult under this request code.
        activity.startActivityForResult(intent, CApp.K_RequestCode_2002);
    }

    /**
     * 复制内容地址的文件到缓存目录
     * @return 缓存文件的绝对路径
     */
    public static String copyCacheFile(Context context, Uri uri) {
        String filename = null;
        // Only the display name is asked for. A null cursor or an empty result leaves filename
        // null, and the code then falls back to the URI's last path segment.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    filename = cursor.getString(0);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                cursor.close();
            }
        }
        if (Validate.isEmpty(filename)) {
            filename = uri.getLastPathSegment();
        }
        // trimFilename keeps only the last name part, so the name passed on carries no directory
        // or query.
        File file = PathUtils.newFileOfCache(trimFilename(filename));
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            FileUtils.copyInputStreamToFile(in, file);
        } catch (IOException e) {
            Log.e(TAG, "copyCacheFile(" + e.getMessage() + ")", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return file.getAbsolutePath();
    }
}
