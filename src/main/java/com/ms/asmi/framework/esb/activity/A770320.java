/*
 * Runs the main service plugins named in a comma-separated list, one after another on the same
 * data store. The list is read from the global Config and is replaced by the esbconfig value when
 * that value is non-empty. A plugin that returns false ends the chain. A non-framework exception
 * is turned into a reason code and remark on the data store and is recorded in its exception
 * stack.
 */
package com.ms.asmi.framework.esb.activity;

import com.ms.asmi.framework.buffer.Config;
import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.Validate;

/**
 * 执行多个主控服务
 */
public class A770320 implements IPlugin<ISurestream> {

    @Override
    public boolean execute(ISurestream surestream) {
        String main = Config.instance(surestream.context()).getString("easy.asmi.esb.plugin.mains");
        String[] mains = null;
        if (!Validate.isEmpty(main)) {
            mains = main.split(",");
        }

        // 数据仓库中的配置优先于全局配置
        if (surestream.esbconfig() != null) {
            String smain = surestream.esbconfig().getString("easy.asmi.esb.plugin.mains");
            if (!Validate.isEmpty(smain)) {
                mains = smain.split(",");
            }
        }
        // The chain's result is not passed on: this returns true whether or not the chain stopped
        // early.
        execute(surestream, mains);
        return true;
    }

    public boolean execute(ISurestream surestream, String[] mains) {
        if (mains != null && mains.length > 0) {
            for (String main : mains) {
                Exception re = null;
                try {
                    // Blank entries are skipped, so "a,,b" runs a and then b.
                    if (main == null || main.trim().isEmpty()) {
                        continue;
                    }
                    IPlugin<ISurestream> plugin = AppContext.getComponent(main);
                    if (plugin != null) {
                        if (!plugin.execute(surestream)) {
                            return false;
                        }
                    } else {
                        throw new RWarn(RWarn._999998, "插件[" + main + "]不存在");
                    }
                } catch (RException ex) {
                    throw ex;
                } catch (Exception ex) {
                    re = ex;
                    // Up-buffer contents are discarded and the failure is reported through
                    // reasoncode and reasonremark; for example, main "X" gives the remark
                    // 主控服务[X]处理错.
                    surestream.getUpbuf().clear();
                    surestream.put("reasoncode", RWarn._999899);
                    surestream.put("reasonremark", "主控服务[" + main + "]处理错");
                    return false;
                } finally {
                    // 记录非框架异常到异常栈
                    if (re != null) {
                        // This finally block runs before the catch's return false takes effect, so
                        // the exception is already on the stack when the caller sees false.
                        surestream.exceptionStack().push(re);
                        if (re instanceof RException && !((RException) re).exceptionStack().isEmpty())
                            surestream.exceptionStack().push(((RException) re).exceptionStack().pop());
                    }
                }
            }
        }
        return true;
    }
}
