/*
 * Transaction query choices; Esbmode starts at Prompted_Wait.
 */
package com.ms.asmi.framework.struct;

public enum Transstatus {
    /**
     * 查询已完结交易
     */
    NONE,
    /**
     * 查询未完结交易
     */
    Inexecution,
    /**
     * 查询未完结交易提示用户选择
     */
    Prompted_Opt,
    /**
     * 查询未完结交易弹框等待
     */
    Prompted_Wait,
}
