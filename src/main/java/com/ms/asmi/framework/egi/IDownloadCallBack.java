package com.ms.asmi.framework.egi;

import com.ms.asmi.framework.exception.RException;

import java.io.File;

/**
 * 下载回调方法
 */
public interface IDownloadCallBack {
    /**
     * 下载状态改变发送消息
     * @param outfile 下载的文件
     * @param progress 下载进度
     * @param exception 异常
     */
    void onValue(File outfile, float progress, RException exception);
}
