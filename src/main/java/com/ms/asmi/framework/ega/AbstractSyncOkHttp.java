/*
 * Sends a stream's request synchronously over HTTP with OkHttp and stores the raw reply body in
 * the message mode's receive buffer for the caller to parse. The URL comes from namespace() or the
 * configured service, with an optional action swap. A JSESSIONID cached per base URL goes out in a
 * cookie and is refreshed from the reply headers. File values in upbuf switch the body from a
 * plain form to multipart. Only transcode, route, the JSON send buffer and those files are sent,
 * and failures surface as RException or RWarn with code 999898.
 */
package com.ms.asmi.framework.ega;

import android.util.Log;

import com.ms.asmi.framework.constant.Casmi;
import com.ms.asmi.framework.egi.IClient;
import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.util.Typecast;
import com.ms.asmi.framework.util.Validate;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;

/**
 * Misp2.0基于http协议的服务请求<br>
 * <br/><br/>
 */
public abstract class AbstractSyncOkHttp<S extends ISurestream> implements IClient<S> {
    final static String TAG = AbstractSyncOkHttp.class.getSimpleName();
	/**
	 * Content type given to every uploaded file part.
	 */
	public final static MediaType type = MediaType.parse("application/octet-stream");

    /**
     * Returns true on success; every failure path throws instead of returning false.
     */
    public boolean execute(S surestream){
		String url = null;
		if (surestream.namespace() == null) url = Casmi.m_HttpService(surestream.context());
		else url = surestream.namespace();
		
		// Replaces the literal "ajax.action" in the URL, so ".../ajax.action" with action
		// "upload.action" becomes ".../upload.action".
		if(!Validate.isEmpty(surestream.esbconfig().getAction()))
			url = url.replace("ajax.action", surestream.esbconfig().getAction());
		
		// Sessions are cached per base URL; null means none has been received yet.
		String sessionid = AppContext.getSessionPools().get(Typecast.getBaseUrl(url));
			
        try {
        	/**收集文件**/
        	Map<String ,File> sends = new LinkedHashMap<String ,File>();
        	// Collects File values in upbuf iteration order; their keys are cast to String.
        	for(Map.Entry<?, ?> entry:surestream.getUpbuf().entrySet()){
        		if (entry.getValue() != null && entry.getValue() instanceof File)
        			sends.put((String )entry.getKey(),(File )entry.getValue());
        	}
        	
        	// 超时取 esbconfig 的 timeout（毫秒）
        	OkHttpClient okHttpClient = new OkHttpClient.Builder()
        			.connectTimeout(surestream.esbconfig().getTimeout(), TimeUnit.MILLISECONDS)
        			.readTimeout(surestream.esbconfig().getTimeout(), TimeUnit.MILLISECONDS).build();
			Request.Builder reqBuilder = new Request.Builder()  
            .url(url);
        	// Fills the cookie placeholders; a missing session sends an empty JSESSIONID.
        	reqBuilder.addHeader("Cookie", 
        			"JSESSIONID=&JSESSIONID;ISMOBILE=true;DEVICEID=&DEVICEID".replace("&JSESSIONID",sessionid == null ? "" : sessionid).replace("&DEVICEID",AppContext.getDeviceId()) );
        	
        	RequestBody requestBody = null;
        	// Without files the request is a URL-encoded form.
        	if (sends.isEmpty()){
        		FormBody.Builder builder = new FormBody.Builder();
        		builder.add("transcode", surestream.transcode());
        		if (surestream.route() != null)
        			builder.add("route", surestream.route());
        		if (surestream.msgmode().getSbuffer() != null)
        			builder.add("a-json-message", surestream.msgmode().getSbuffer());
        		requestBody = builder.build();
        	}else{
        		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builder.addFormDataPart("transcode", surestream.transcode());
        		if (surestream.route() != null)
                    builder.addFormDataPart("route", surestream.route());
                if (surestream.msgmode().getSbuffer() != null)
                	builder.addFormDataPart("a-json-message", surestream.msgmode().getSbuffer());
                
                // Every file is sent as a part named "upload" with its base file name, so the
                // upbuf keys are not transmitted.
                for(Map.Entry<String, File> entry:sends.entrySet()){
                	String filename = FilenameUtils.getName(entry.getValue().getName());
                    builder.addFormDataPart("upload",filename,RequestBody.create(type, entry.getValue()));
                }
                
                requestBody = builder.build();
        	}
        	Request request = reqBuilder.post(requestBody).build();
 
        	// Blocks the calling thread until a reply arrives or the esbconfig timeout expires.
        	Response response = okHttpClient.newCall(request).execute();
            // A non-2xx status closes the response and is reported as a communication error.
            if (!response.isSuccessful()) {
                response.close();
                throw new RException(surestream,RWarn._999898, "APP通讯错误，请稍后重试！");
            }
            
            String jsession = "";
            // Stores a new session id from the reply headers under the same base URL key used for
            // the lookup.
            if ((jsession = Typecast.getJSessionId(response.headers().toString())) != null)
            	 AppContext.getSessionPools().put(Typecast.getBaseUrl(url),jsession);
                        
            surestream.msgmode().setRbuffer(response.body().string());
        	return true;
        } catch(RException r){
        	throw r;
        } catch(SocketTimeoutException e){
			// A timeout gets its own message, followed by the configured HTTP URL.
			Log.d(TAG,"execute: " + e.getMessage(), e);
            throw new RWarn(surestream,RWarn._999898, "APP超时退出，请稍后重试！\n" + Casmi.m_HttpUrl(surestream.context()),e);
        } catch (Exception e) {
			Log.d(TAG,"execute: " + e.getMessage(), e);
            throw new RWarn(surestream, RWarn._999898, "APP连接服务失败，请稍后重试！\n"+ Casmi.m_HttpUrl(surestream.context()),e);
        }
    }
}
