package com.ms.asmi.framework.egi;

import com.ms.asmi.framework.buffer.ReqStream;

/**
 * 发送报文
 */
public interface IReqAction {
    /**
     * 生成报文
     *
     * @param request 请求数据仓库
     */
    void execute(ReqStream request);
}
