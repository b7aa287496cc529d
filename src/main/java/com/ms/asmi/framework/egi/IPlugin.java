package com.ms.asmi.framework.egi;

/**
 * 插件接口
 */
public interface IPlugin<S extends ISurestream> extends IComponent<S> {

    /**
     * 执行方法
     *
     * @param surestream 数据仓库
     * @return 是否中断执行 true:执行，false：中断
     */
    boolean execute(S surestream);
}
