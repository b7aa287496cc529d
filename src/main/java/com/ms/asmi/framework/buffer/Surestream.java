package com.ms.asmi.framework.buffer;

import com.ms.asmi.framework.ega.AbstractSurestream;

/**
 * 默认数据仓库，AppContext.createInternalTask 通过无参构造创建
 */
public class Surestream extends AbstractSurestream {
}
