package com.ms.asmi.framework.constant;

import java.io.File;

/**
 * 框架基础常量
 */
public class CBase {
    /**
     * 路径分隔符
     */
    public static final String FS = File.separator;
}
