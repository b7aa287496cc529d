package com.ms.asmi.framework.ega;

import android.app.Activity;

import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.egi.IReqAction;

/**
 * <pre>
 *     这是一个action的抽象解决方案。
 *     基于 iaction 来进行实现， 提供了一定的 action 操作， 支持 activity回调 如 js 回调；eval js.
 * </pre>
 */
public abstract class AbstractReqAction implements IReqAction {
    protected Activity activity = null;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 执行本地 js，无返回值
     *
     * @param script 要执行的脚本
     */
    protected void evaljs(String script) {
        if (this.activity instanceof IAction) {
            ((IAction) this.activity).execute(this.activity, script);
        }
    }
}
