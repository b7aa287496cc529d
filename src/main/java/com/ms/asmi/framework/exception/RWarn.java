/*
 * Adds warning-level codes to the shared code map, registering them in its own static block when
 * RWarn is first initialized; construction and formatting are inherited from RException.
 */
package com.ms.asmi.framework.exception;

import com.ms.asmi.framework.egi.ISurestream;

/**
 * 组件处理警告异常
 */
public class RWarn extends RException {
    /**
     * Reading any of these fields initializes RWarn first, so the read already yields the bare
     * code, e.g. "999797". {0} and {1} are filled in argument order, so new RWarn(RWarn._999880,
     * "A", "B") gives the remark 组件A:B处理失败.
     */
    public static String _999899 = "{0}";
    public static String _999898 = "{0}";
    public static String _999897 = "{0}";

    public static String _999790 = "{0}";

    public static String _999797 = "插件[{0}]不存在";
    public static String _999798 = "插件[{0}]已停用";
    public static String _999796 = "组件编号不能为空";
    public static String _999880 = "组件{0}:{1}处理失败";
    public static String _999881 = "组件{0}:{1}查询失败";
    public static String _999882 = "组件{0}:{1}新增失败";
    public static String _999883 = "组件{0}:{1}修改失败";
    public static String _999884 = "组件{0}:{1}删除失败";


    public static String _999600 = "{0}";
    public static String _999698 = "{0}";
    public static String _999699 = "{0}";


    public static String _770199 = "获取组件{0}不存在";
    public static String _770198 = "获取组件{0}不存在";
    public static String _770197 = "获取组件{0}配置信息不存在";
    public static String _770299 = "Json数据源不能为空";
    public static String _770298 = "{0}解包错";

    static {
        // Registers the codes declared here when RWarn is first initialized; until then they have
        // no template in translates. Inherited RException codes are already present and are
        // skipped.
        RWarn.translates(new RWarn(""));
    }

    public RWarn(String key, Object... args) {
        super(key, args);
    }

    public RWarn(String message) {
        super(message);
    }


    public RWarn(ISurestream surestream, String key, Object... args) {
        super(surestream, key, args);
    }

}
