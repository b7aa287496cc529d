package com.ms.asmi.framework.egi;

/**
 * Adds byte-count progress reports to ReqCallBack's success and failure callbacks.
 */
public interface ReqProgressCallBack<T> extends ReqCallBack<T> {

    /**
     * 上传下载进度
     *
     * @param currentBytes 已经下载或上传字节数
     * @param totalBytes   总字节数
     */
    void onProgress(long currentBytes, long totalBytes);
}
