package com.ms.asmi.framework.egi;

/**
 * 通道客户端接口
 */
public interface IClient<S extends ISurestream> extends IPlugin<S>, ICommunication<S> {}
