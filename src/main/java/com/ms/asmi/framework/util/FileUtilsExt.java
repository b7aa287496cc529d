/*
 * Turns path strings, optionally prefixed with classpath: or tmppath:, into File objects or input
 * streams, and adds a modification check and a properties loader to commons-io FileUtils. When a
 * class is given, getInputStream tries a class-relative resource for classpath:; otherwise it
 * opens whatever getFile resolves. Unless told otherwise, getFile returns null for files that do
 * not exist.
 */
package com.ms.asmi.framework.util;

import com.ms.asmi.framework.constant.CBase;
import com.ms.asmi.framework.facade.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileUtilsExt extends FileUtils {
    /**
     * getFile and getInputStream match only classpath and tmppath, ignoring case, against the text
     * before the first colon.
     */
    public static final String classpath = "classpath";
    public static final String tmppath = "tmppath";
    public static final String file = "file";
    public static final String apppath = "apppath";

    public static InputStream getInputStream(String spath) throws IOException {
        return getInputStream(spath, null);
    }

    /**
     * With a class, classpath:x is loaded through clazz.getResourceAsStream, so it resolves
     * relative to that class's package unless x starts with /; without a class, getFile resolves
     * it. Returns null when nothing is found, and the caller must close the stream.
     */
    public static InputStream getInputStream(String spath, Class clazz) throws IOException {
        if (spath == null)
            return null;
        int index = spath.indexOf(':');
        if (clazz != null && index != -1) {
            String key = spath.substring(0, index);
            String value = spath.substring(index + 1);
            if (key.equalsIgnoreCase(classpath)) {
                return clazz.getResourceAsStream(value);
            }
        }
        File file = getFile(spath, clazz);
        if (file != null) {
            return new FileInputStream(file);
        }
        return null;
    }

    public static File getFile(String spath) {
        return getFile(spath, true, null);
    }

    public static File getFile(String spath, boolean isCheck) {
        return getFile(spath, isCheck, null);
    }

    public static File getFile(String spath, Class clazz) {
        return getFile(spath, true, clazz);
    }

    public static File getFile(String spath, boolean isCheck, Class clazz) {
        if (spath == null)
            return null;
        File file = null;
        int index = spath.indexOf(':');
        // A colon with any other prefix, file included, leaves file null and the result is null; a
        // string without a colon is taken as a plain path.
        if (index != -1) {
            String key = spath.substring(0, index);
            String value = spath.substring(index + 1);
            if (key.equalsIgnoreCase(classpath)) {
                ClassLoader classLoader = AppContext.class.getClassLoader();
                IOUtils.closeQuietly(AppContext.class.getResourceAsStream(value));
                // The resource URL's path becomes a File, so this finds resources stored as plain
                // files; a resource packed in an archive gives a path that does not exist, which
                // the isCheck test rejects when it is set.
                URL url = classLoader.getResource(value);
                file = url != null ? new File(url.getFile()) : null;
            } else if (key.equalsIgnoreCase(tmppath)) {
                String tmpdir = System.getProperties().getProperty("java.io.tmpdir");
                // Example: tmppath:a.log becomes java.io.tmpdir, then CBase.FS, then a.log.
                file = new File(tmpdir + CBase.FS + value);
            }
        } else {
            file = new File(spath);
        }
        if (file == null)
            return null;
        // With isCheck false, a missing file is returned as well.
        if (isCheck && !file.exists())
            return null;
        return file;
    }

    /**
     * Any prefix other than classpath, null included, yields a file: string.
     */
    public static String getSPath(String prefix, File file) {
        if (prefix != null && prefix.equalsIgnoreCase(classpath)) {
            return classpath + ":" + file.getPath();
        }
        return "file:" + file.getPath();
    }

    /**
     * True only when des exists and was modified after srcDate; a missing des counts as unchanged.
     */
    protected static boolean hasChanged(Date srcDate, File des) {
        boolean isChanged = false;
        if (des.exists()) {
            Date newDate = new Date(des.lastModified());
            isChanged = srcDate.compareTo(newDate) < 0;
        }
        return isChanged;
    }

    /**
     * Properties.load reads the stream as ISO 8859-1 with escapes, and keys are stored as strings
     * in a case-insensitive HashMap; an IOException from opening or loading reaches the caller
     * after the stream is closed.
     */
    public static HashMap getProperties(File file) throws IOException {
        InputStream inputStream = null;
        HashMap proc = new HashMap();
        try {
            inputStream = new FileInputStream(file);
            Properties props = new Properties();
            props.load(inputStream);
            for (Map.Entry<Object, Object> tmp : props.entrySet()) {
                proc.put(tmp.getKey().toString(), tmp.getValue());
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return proc;
    }
}
