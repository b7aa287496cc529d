package com.ms.asmi.framework.egi;

import com.ms.asmi.framework.util.HashMap;

/**
 * 数据仓库接口
 */
public interface IBuffer {

    /**
     * 获取缓存区
     *
     * @param id 缓存区编号
     * @return 缓存区
     */
    HashMap getBuffer(int id);

    /**
     * 设置缓存区
     *
     * @param id      缓存区编号
     * @param buffers 缓存区
     * @return 返回原有缓存区数据
     */
    HashMap setBuffer(int id, HashMap buffers);

    /**
     * 删除缓存区
     *
     * @param id 缓存区编号
     * @return 被删除的缓存区
     */
    HashMap removeBuffer(int id);

    /**
     * 清空缓存区
     */
    void clearBuffers();
}
