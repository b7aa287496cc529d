/*
 * Plugs the app's configuration into the synchronous OkHttp transport. getConfig returns
 * AppContext.cfg for the given context, and execute delegates to the base class for the send and
 * receive.
 */
package com.ms.asmi.framework.esb.communication;

import android.content.Context;

import com.ms.asmi.framework.ega.AbstractSyncOkHttp;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.HashMap;

/**
 *
 *  同步上下文传输，上送报文，接收返回报文
 */
public class A770381<S extends ISurestream> extends AbstractSyncOkHttp<S>
{
    public A770381()
    {
        super();
    }

    @Override
    public HashMap getConfig(Context context)
    {
        return AppContext.cfg(context);
    }

    @Override
    public boolean execute(S surestream)
    {
        return super.execute(surestream);
    }
}
