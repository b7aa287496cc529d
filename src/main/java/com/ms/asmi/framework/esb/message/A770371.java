/*
 * Encodes the context's outgoing map as a JSON string and stores it as the message's send buffer,
 * logging each entry first. It always returns true, so a surrounding flow keeps going.
 */
package com.ms.asmi.framework.esb.message;

import android.util.Log;

import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.util.JsonUtils;

import java.util.Map;

/**
 *
 *  报文的组装
 *
 *  上下文报文组装（将上下文中的Map数据编码到报文中,格式：json）
 */
public class A770371 implements IPlugin<ISurestream>
{
    public String TAG = this.getClass().getSimpleName();
	public A770371()
	{
	}


	/**
	 * 报文组装
	 */
	@Override
	public boolean execute(ISurestream surestream)
	{
        Log.d(TAG, "Begin A770381 transcode(" + surestream.transcode() + ")...");

        // Every upbuf entry is logged before encoding, so a request can be checked field by field.
        for( Map.Entry<String, Object> entry : surestream.getUpbuf().entrySet())
        {
            Log.d(TAG, "[" + entry.getKey() + "=" + entry.getValue() + "]");
        }

        String ret = JsonUtils.map2sjson(surestream.getUpbuf());

		// 上下文中 sbuffer 属性接收报文,即：{"key":"value","key1":"value"}
		surestream.msgmode().setSbuffer(ret);

        Log.d(TAG, "BSuccess A770381  transcode(" + surestream.transcode() + ").");

		return true;
	}
}
