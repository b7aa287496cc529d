/*
 * Runs one ESB flow for a surestream context off the UI thread and reports the outcome back on it.
 * The context must be set through surestream(S) before execute(), and a callback may be registered
 * through callback. doInBackground resolves the flow component and runs it, collecting throwables
 * on the context's exception stack. onPostExecute then turns the result into a reason code, alerts
 * and the callback, and offers a retry/cancel prompt for socket timeouts.
 */
package com.ms.asmi.framework.esb.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ms.asmi.framework.egi.ICallbackTask;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.egi.ITask;
import com.ms.asmi.framework.egi.IVoidEvent;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.Alerts;
import com.ms.asmi.framework.struct.PositiveButtonEvent;
import com.ms.asmi.framework.struct.Processprompt;
import com.ms.asmi.framework.struct.Transstatus;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.LoadingDialog;
import com.ms.asmi.framework.util.Validate;

import java.net.SocketTimeoutException;

/**
 * 级别[esb]  组件[Task]
 */
public class TaskDefault<S extends ISurestream> extends AsyncTask<Void, Integer, Throwable> implements ITask<S>
{
    /**
     * Key looked up first in the per-call esbconfig and then in the app configuration to find the
     * name of the flow component to run.
     */
    public static final String esbName = "easy.asmi.esb.flow";

    private static String TAG = TaskDefault.class.getSimpleName();
    private S surestream; // 子类的上下文对象
    private ICallbackTask cbObject;
    /**
     * Set once the user answers the timeout prompt, so the reason-code analysis alert is not shown
     * as well.
     */
    private boolean isRetry = false;
    LoadingDialog loading = null;

    public TaskDefault()
    {
        super();
    }

    @Override
    protected void onPreExecute()
    {
        // Clears any earlier retry request before work starts; in this class only the timeout
        // prompt's retry button sets it again.
        surestream.esbconfig().setRetry(false);
        if(surestream.esbconfig().getProcessprompt() == Processprompt.Load)
        {
            loading = new LoadingDialog();
            // The cast means the context must be an Activity whenever a Load prompt is requested.
            loading.show(((Activity) surestream.context()).getFragmentManager(),"");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected Throwable doInBackground(Void... params)
    {
        try
        {
            String easy_asmi_esb_flow_name = surestream.esbconfig().get(esbName);

            // The per-call setting wins; a null or empty value falls back to the app-wide
            // configuration.
            if (easy_asmi_esb_flow_name == null || easy_asmi_esb_flow_name.isEmpty())
            {
                easy_asmi_esb_flow_name = AppContext.cfg(surestream.context()).getString(esbName);
            }

            AppContext.getComponent(easy_asmi_esb_flow_name).execute(surestream);
        }catch (Throwable ex)
        {   Log.d(TAG,"doInBackground: " + ex.getMessage(),ex);
            // 将异常压入到上下文栈中
            surestream.exceptionStack().push(ex);
        }

        // Returns the top of the exception stack, so an exception pushed by a flow component
        // reaches onPostExecute even when nothing was thrown here.
        return surestream.exceptionStack().peek();
    }

    @Override
    protected void onPostExecute(Throwable ex)
    {
        try
        {
            boolean isCallBack = true;
            // 消除等待对话框
            if(loading != null)
            {
                loading.dismiss();
            }

            boolean isAlert = true;// 标记是否提警示框
            if( ex != null )
            {  // 如果有异常
                // A reason code already set by the flow is kept. Only when none exists is one
                // taken from the exception: an RException supplies its key and remark, and
                // anything else gets _999998 with its message.
                if( Validate.isEmpty(surestream.reasoncode()))
                {   // 未设置reasoncode 时进行reasoncode判断
                    if( ex instanceof RException)
                    {
                        surestream.get("reasoncode",((RException)ex).getKey());
                        surestream.get("reasonremark",((RException)ex).getRemark());
                    }else
                    {
                        surestream.get("reasoncode", RException._999998);
                        surestream.get("reasonremark", ex.getMessage());
                    }
                }
            }

            // Kept as a deferred action so the timeout dialog can run it from a button instead of
            // right away.
            IVoidEvent afterEvent = () ->
            {
                // 对通过surestream，返回原因码进行判断
                String reasoncode = surestream.getString("reasoncode");
                String reasonremark = surestream.getString("reasonremark");

                if( surestream.context() != null )
                {
                    // A missing reason code with alerts enabled means no code came back. The error
                    // alert is skipped for Transstatus NONE and Prompted_Opt, and the callback is
                    // not run.
                    if( reasoncode == null && surestream.esbconfig().getAlerts() != Alerts.NONE )
                    {
                        if( surestream.esbconfig().getTransstatus() != Transstatus.NONE && surestream.esbconfig().getTransstatus() != Transstatus.Prompted_Opt)
                        {
                            AlertHelper.error(surestream.context(),"\u7ec4\u4ef6["+surestream.transcode()+"]\u5931\u8d25\uff0c\u540e\u53f0\u670d\u52a1\u8fd4\u56de\u539f\u56e0\u7801\u4e3a\u7a7a");
                        }
                        // 原因码为空时不执行回调
                        return;
                    }else
                    {// 原因码不为空时，进行原因码的分析
                        // After the timeout prompt is answered, reasonAnalysis is skipped because
                        // that prompt already showed the message.
                        if(!isRetry)
                        {
                            AlertHelper.reasonAnalysis(surestream.context(), reasoncode, reasonremark, surestream.esbconfig().getAlerts());
                        }
                    }
                }

                // 执行构造器中的回调实例
                if( isCallBack && cbObject != null) cbObject.onTask(surestream.isSuccess(), surestream);

            };

            // Example: a request that hits a socket timeout arrives as an RException wrapping
            // SocketTimeoutException. Cancel just runs afterEvent, while retry also sets the retry
            // flag in esbconfig before running it.
            if(surestream.esbconfig().getAlerts() != Alerts.NONE && ex != null && ex instanceof RException) {
                if( ((RException)ex).getTargetException() instanceof SocketTimeoutException)
                {
                    AlertHelper.show(surestream.context(), "\u63d0\u793a", ex.getMessage(),
                            new PositiveButtonEvent("\u53d6\u6d88", (dialog, which) -> {   isRetry = true; afterEvent.onRuntime();}),
                            new PositiveButtonEvent("\u91cd\u8bd5", (dialog, which) -> {   isRetry = true; surestream.esbconfig().setRetry(true); afterEvent.onRuntime();}));

                    // The prompt's buttons run afterEvent, so it must not also run here.
                    isAlert = false;
                }
            }

            if( isAlert)
            {
                afterEvent.onRuntime();
            }
        } catch (RException re)
        {
            // Without a context no alert can be shown, so the exception is logged and rethrown.
            if(surestream.context() == null)
            {
                Log.e(TAG,"onPostExecute: " + re.getMessage(),re);
                throw re;
            }else
            {
                AlertHelper.error(surestream.context(),re.getMessage());
            }
        } catch (Exception e)
        {
            // Any other failure while reporting is logged, and is shown when a context exists,
            // rather than thrown.
            Log.e(TAG, "\u7ec4\u4ef6(" +surestream.self()+")\u53d1\u751f\u5f02\u5e38(" + e.getMessage() + ").", e);

            if(surestream.context() != null)
            {
                AlertHelper.error(surestream.context(), "\u7ec4\u4ef6(" +surestream.self()+")\u53d1\u751f\u5f02\u5e38(" + e.getMessage() + ")." );
            }
        }
    }

    @Override
    public S surestream()
    {
        return surestream;
    }

    /**
     * Must be called before execute(), because onPreExecute reads it at once.
     */
    @Override
    public void surestream(S surestream)
    {
        this.surestream = surestream;
    }

    @Override
    public void callback(ICallbackTask callback)
    {
        this.cbObject = callback;
    }

    @Override
    public void execute()
    {
        super.execute();
    }
}
