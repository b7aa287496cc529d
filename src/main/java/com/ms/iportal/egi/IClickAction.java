/*
 * Single-method callback run on a click, so it can be written as a lambda.
 */
package com.ms.iportal.egi;

import com.ms.iportal.buffer.struct.EPair;

public interface IClickAction {
    /**
     * 点击执行函数 参数可利用EPair取交互参数
     */
    void execute(EPair parameter);
}
