/*
 * Runs a transaction as three ordered phases of named plugins (before, center, after), each name
 * resolved through AppContext.getComponent. Phase lists come from comma-separated configuration
 * values, which are read once from the app Config into static arrays shared by all instances. The
 * same keys in the context's esbconfig can replace them per call. In mix, a false from a before or
 * after plugin stops that phase, the center phase is mandatory with its return values ignored, and
 * the after phase runs even when the center phase throws.
 */
package com.ms.asmi.framework.esb.workflow;

import android.util.Log;

import com.ms.asmi.framework.buffer.Config;
import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.Validate;

/**
 * 级别[esb]  Esb
 */
public class EsbDefault implements IPlugin<ISurestream>
{
    public static final String EASY_ASGI_ESB_FLOW_BEFORE_ACTIVITY = "easy.asmi.esb.flow.before.activity";
    public static final String EASY_ASGI_ESB_FLOW_CENTER_ACTIVITY = "easy.asmi.esb.flow.center.activity";
    public static final String EASY_ASGI_ESB_FLOW_AFTER_ACTIVITY = "easy.asmi.esb.flow.after.activity";

    /**
     * Filled on first use. An array stays null while its config value is empty, so that value is
     * read again on the next call.
     */
    public static String[] _beforeActivitys = null;
    public static String[] _centerActivitys = null;
    public static String[] _afterActivitys = null;

    public static final String TAG = EsbDefault.class.getSimpleName();

    public EsbDefault()
    {
    }


    @Override
    public boolean execute(final ISurestream surestream)
    {
        if( _beforeActivitys == null )
        {
            String sBeforeactivity = Config.instance(surestream.context()).getString(EsbDefault.EASY_ASGI_ESB_FLOW_BEFORE_ACTIVITY);

            if( !Validate.isEmpty(sBeforeactivity))
            {
                // The split does not trim, so "A,B" gives ["A","B"] but "A, B" gives a second name
                // with a leading space.
                _beforeActivitys = sBeforeactivity.split(",");
            }
        }

        if( _centerActivitys == null )
        {
            String sCenteractivity = Config.instance(surestream.context()).getString(EsbDefault.EASY_ASGI_ESB_FLOW_CENTER_ACTIVITY);

            if( !Validate.isEmpty(sCenteractivity))
            {
                _centerActivitys = sCenteractivity.split(",");
            }
        }

        if( _afterActivitys == null )
        {
            String sAfteractivity = Config.instance(surestream.context()).getString(EsbDefault.EASY_ASGI_ESB_FLOW_AFTER_ACTIVITY);

            if( !Validate.isEmpty(sAfteractivity))
            {
                _afterActivitys = sAfteractivity.split(",");
            }
        }

        String[] beforeActivitys = _beforeActivitys;
        String[] centerActivitys = _centerActivitys;
        String[] afterActivitys = _afterActivitys;

        // A non-empty esbconfig value replaces the whole phase list for this call only; the static
        // cache is left unchanged.
        String sBeforeactivity = surestream.esbconfig().getString(EsbDefault.EASY_ASGI_ESB_FLOW_BEFORE_ACTIVITY);
        if( !Validate.isEmpty(sBeforeactivity) ) beforeActivitys = sBeforeactivity.split(",");

        String sCenteractivity = surestream.esbconfig().getString(EsbDefault.EASY_ASGI_ESB_FLOW_CENTER_ACTIVITY);
        if( !Validate.isEmpty(sCenteractivity) ) centerActivitys = sCenteractivity.split(",");

        String sAfteractivity = surestream.esbconfig().getString(EsbDefault.EASY_ASGI_ESB_FLOW_AFTER_ACTIVITY);
        if( !Validate.isEmpty(sAfteractivity) ) afterActivitys = sAfteractivity.split(",");

        return mix(surestream, beforeActivitys,centerActivitys,afterActivitys);
    }

    /**
     * 交易混合器
     */
    public boolean mix(final ISurestream surestream, final String[] beforeActivitys, final String[] centerActivitys, final String[] afterActivitys)
    {
        if( beforeActivitys != null && beforeActivitys.length>0 )
        {
            for(String atActivity : beforeActivitys)
            {
                IPlugin<ISurestream> mix = AppContext.getComponent(atActivity);

                if( !mix.execute(surestream))
                {
                    Log.d(TAG, "\u4ea4\u6613[" + atActivity + "]\u9000\u51fa\uff0c\u539f\u56e0[\u8fd4\u56de\u503c\u4e3afalse]");
                    // Returning here skips the center and after phases entirely.
                    return false;
                }
            }
        }

        // An empty center phase is a configuration error, raised only after the before phase has
        // already run.
        if( centerActivitys == null || centerActivitys.length == 0 )
        {
            throw new RException(RException._999998,"\u4ea4\u6613\u6d3b\u52a8\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u5904\u7406\u4ea4\u6613\u8fc7\u7a0b");
        }

        String transcode = null;
        boolean ret = true;
        try
        {
            for(String atActivity : centerActivitys)
            {
                // Remembered so the wrapping error can name the component that failed.
                transcode = atActivity;
                IPlugin<ISurestream> mix = AppContext.getComponent(atActivity);
                mix.execute(surestream);
            }
        }catch (RException ex)
        {
            // RExceptions pass through unchanged; other exceptions are wrapped with _999998 and
            // the failing component's name.
            throw ex;
        }catch (Exception ex)
        {
            throw new RException(RException._999998,"\u7ec4\u4ef6[" + transcode +"]\u53d1\u751f\u9519\u8bef,Message[" + ex.getMessage() + "]",ex );
        } finally
        {
            // 无论中间活动是否异常都执行后置活动；后置活动返回false时结束交易
            if( afterActivitys != null && afterActivitys.length>0 )
            {
                // If the center phase threw, that exception still propagates after this loop and
                // ret is not returned. An exception thrown here would replace it.
                for(String atActivity : afterActivitys)
                {
                    IPlugin<ISurestream> mix = AppContext.getComponent(atActivity);

                    if( !mix.execute(surestream))
                    {
                        Log.d(TAG, "\u4ea4\u6613[" + atActivity + "]\u9000\u51fa\uff0c\u539f\u56e0[\u8fd4\u56de\u503c\u4e3afalse]");
                        // Example: with after plugins ["X","Y"], X returning false leaves Y unrun
                        // and makes mix return false even though the center phase succeeded.
                        ret = false;
                        break;
                    }
                }
            }
        }

        return ret;
    }
}
