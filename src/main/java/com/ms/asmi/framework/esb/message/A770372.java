/*
 * Parses the JSON response text held in the message's receive buffer into the context's downbuf
 * map and logs each resulting entry. Any failure while parsing is rethrown as an RException tagged
 * RWarn._770298 with the transaction code, so callers see a single exception type.
 */
package com.ms.asmi.framework.esb.message;

import android.util.Log;

import com.ms.asmi.framework.egi.IPlugin;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.Validate;

import java.util.Map;

/**
 *  将下返回的报文解析并将数据映射到上下文中
 *
 *  组件A770372 下返回报文解析并将解析后的报文组合成Map存放到上下文对象surestream中的属性‘downbuf’中
 */
public class A770372 implements IPlugin<ISurestream>
{
	private static final String TAG = A770372.class.getSimpleName();

	public A770372()
	{
	}

	@Override
	public boolean execute(ISurestream surestream)
	{
        Log.d(TAG, "Begin A770372  transcode(" + surestream.transcode() + ")......");

        try
        {
            // 判断返回报文是否为空,如果为空则不解析，否则就进行解析
            if( !Validate.isEmpty(surestream.msgmode().getRbuffer()))
            {
                // The parsed fields are written into the map returned by getDownbuf rather than
                // returned.
                JsonUtils.str2map(surestream.msgmode().getRbuffer(), surestream.getDownbuf());
                for(Map.Entry<String, Object> entry : surestream.getDownbuf().entrySet())
                {
                    Log.d(TAG, "[" + entry.getKey() + "=" + entry.getValue() + "]");
                }
            }
        }catch (Exception ex)
        {
            throw new RException(RWarn._770298, surestream.transcode(), ex);
        }

		Log.d(TAG, "Success A770372  transcode(" + surestream.transcode() + ").");

		return true;
	}
}
