/*
 * Resolves three app-specific folders, creating each one on demand, and builds File paths inside
 * them. cachedata sits under the internal files directory, while downdata and sharedata sit under
 * the app's external files directory. The newFileOf methods call the matching get method first so
 * its folder is created, then only compose a path; the file itself is not created.
 */
package com.ms.asmi.framework.util;

import com.ms.asmi.framework.facade.AppContext;

import java.io.File;

public class PathUtils {

    /**
     * 获取内部缓存文件夹路径
     */
    public static File getCacheDir() {
        File file = new File(AppContext.getApplication().getFilesDir(), "cachedata");
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取下载文件夹路径
     */
    public static File getDownsDir() {
        // Passing null asks for the top of the app's external files directory, whose File is
        // turned into a path string by concatenation.
        String filePath = AppContext.getApplication().getExternalFilesDir(null) + "/downdata/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取分享文件夹路径
     */
    public static File getShareDir() {
        String filePath = AppContext.getApplication().getExternalFilesDir(null) + "/sharedata/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 生成内部文件
     */
    public static File newFileOfCache(String filename) {
        File dir = getCacheDir();
        // filename is appended after a slash, so a name containing slashes points into subfolders,
        // which are not created here.
        String path = dir.getAbsolutePath() + "/" + filename;
        return new File(path);
    }


    /**
     * 生成下载文件
     */
    public static File newFileOfDowns(String filename) {
        File dir = getDownsDir();
        String path = dir.getAbsolutePath() + "/" + filename;
        return new File(path);
    }

    /**
     * 生成分享文件
     */
    public static File newFileOfShare(String filename) {
        File dir = getShareDir();
        String path = dir.getAbsolutePath() + "/" + filename;
        return new File(path);
    }
}
