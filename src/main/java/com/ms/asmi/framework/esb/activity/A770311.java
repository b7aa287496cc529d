/*
 * Runs the unpack step on the data store. It picks a comma-separated list of plugin names, looks
 * each one up through AppContext and executes them in order on the same data store. The list comes
 * from the esbconfig entry if there is one, else from the message mode's unpack code, else from
 * the global Config. A plugin that returns false stops the chain and makes this return false.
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
 * 转换成客户端报文
 */
public class A770311 implements IPlugin<ISurestream> {

    private static final String default_unpack = "easy.asmi.message.unpack";

    @Override
    public boolean execute(ISurestream surestream) {
        try {
            String unpacks;
            // Only key presence is checked here, so an esbconfig entry with an empty value wins
            // and then runs no plugins.
            if (surestream.esbconfig() != null && surestream.esbconfig().containsKey(default_unpack)) {
                unpacks = surestream.esbconfig().getString(default_unpack);
            } else if (!Validate.isEmpty(surestream.msgmode().getUnpackcode())) {
                unpacks = surestream.msgmode().getUnpackcode();
            } else {
                unpacks = Config.instance(surestream.context()).getString(default_unpack);
            }
            if (unpacks != null && unpacks.length() > 0) {
                // For "a,b", plugin a runs before plugin b; names are used exactly as split,
                // without trimming.
                String[] unpacklist=unpacks.split(",");
                if (unpacklist != null && unpacklist.length > 0) {
                    for (String unpack : unpacklist) {
                        IPlugin<ISurestream> unpackplugin = AppContext.getComponent(unpack);
                        if (unpackplugin == null) {
                            throw new RWarn(RWarn._999998, "解包插件[" + unpack + "]不存在");
                        }
                        if (!unpackplugin.execute(surestream)) {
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
            // Any other exception is wrapped together with the transaction code.
            throw new RException(RException._999998, "组件" + surestream.transcode() + "解包错", e);
        }
        return true;
    }
}
