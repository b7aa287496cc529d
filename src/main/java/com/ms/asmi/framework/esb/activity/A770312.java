/*
 * Runs the pack step in the same way as the unpack plugin. A comma-separated list of plugin names
 * is taken from the esbconfig entry, else from the message mode's pack code, else from the global
 * Config. Each named plugin is looked up through AppContext and executed in order on the data
 * store.
 */
package com.ms.asmi.framework.esb.activity;

import com.ms.asmi.framework.buffer.Config;
import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RNormal;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.Validate;

/**
 * 报文封装
 */
public class A770312 implements IPlugin<ISurestream> {

    /**
     * Serves as the lookup key in both esbconfig and the global Config.
     */
    public static final String default_pack = "easy.asmi.message.pack";

    public A770312() {

    }

    @Override
    public boolean execute(ISurestream surestream) {
        try {
            String packs;
            // An esbconfig entry wins whenever its key exists, even with an empty value, and an
            // empty value runs no plugins.
            if (surestream.esbconfig() != null && surestream.esbconfig().containsKey(default_pack)) {
                packs = surestream.esbconfig().getString(default_pack);
            } else if (!Validate.isEmpty(surestream.msgmode().getPackcode())) {
                packs = surestream.msgmode().getPackcode();
            } else {
                packs = Config.instance(surestream.context()).getString(default_pack);
            }
            if (packs != null && packs.length() > 0) {
                String[] packlist=packs.split(",");
                if (packlist != null && packlist.length > 0) {
                    for (String pack : packlist) {
                        IPlugin<ISurestream> packplugin = AppContext.getComponent(pack);
                        if (packplugin == null) {
                            // Plugins earlier in the list have already run on the data store when
                            // this is thrown.
                            throw new RWarn(RWarn._999998, "打包插件[" + pack + "]不存在");
                        }
                        // A false result from any plugin skips the rest and is returned to the
                        // caller.
                        if (!packplugin.execute(surestream)) {
                            return false;
                        }
                    }
                }
            }
        } catch (RNormal ex) {
            throw ex;
        } catch (RWarn ex) {
            throw ex;
        } catch (RException ex) {
            throw ex;
        } catch (Exception e) {
            throw new RException(RException._999998, "组件{" + surestream.transcode() + "}打包错", e);
        }
        return true;
    }
}
