/*
 * Alert level choices; Esbmode starts at Default and AlertHelper.reasonAnalysis takes one.
 */
package com.ms.asmi.framework.struct;

public enum Alerts {
    Default,
    // 所有提示都要出
    All,
    // 不出
    NONE
}
