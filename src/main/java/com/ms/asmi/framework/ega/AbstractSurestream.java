/*
 * Holds the state of one request/reply exchange. Outgoing values go into upbuf through put,
 * putFile, putReason and wrapUp, and reply values sit in downbuf, filled by getAll, get(key,
 * value) and wrapDown and read back through typed getters. The typed getters convert through
 * Typecast and fall back to a caller default whenever the conversion yields null. isSuccess,
 * reasoncode and reasonremark read the reply's reason keys from downbuf, while putReason writes
 * the same keys into upbuf. Message mode, ESB config, exception stack, transcode, route, tag and
 * an owner object used to resolve the Android Context travel with the buffers.
 */
package com.ms.asmi.framework.ega;

import android.content.Context;

import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.BufferPair;
import com.ms.asmi.framework.struct.ErgodicKey2Value;
import com.ms.asmi.framework.struct.Esbmode;
import com.ms.asmi.framework.struct.Msgmode;
import com.ms.asmi.framework.struct.Value;
import com.ms.asmi.framework.util.DateSource;
import com.ms.asmi.framework.util.ExceptionStack;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.Typecast;
import com.ms.asmi.framework.util.Validate;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Misp2.0本地请求信息实体 AbstractSurestream
 * <br/><br/>
 */
@SuppressWarnings({ "serial", "unchecked" })
public abstract class AbstractSurestream implements ISurestream {
	protected String transcode;
	protected String route;//服务调用签返回的路由值，如果不为null则下载交易后需要带上这个值
	protected Msgmode mode = new Msgmode();//当请求服务应答之后，用来区分不同请求方式的报文
	// Scratch values used while running the transaction, kept apart from both buffers; the HTTP
	// client in this package reads only upbuf files, not this map.
	protected HashMap internal = new HashMap();
	// Reply values; every typed getter and isSuccess read from here.
	protected HashMap downbuf = new HashMap();
	// Outgoing values; File entries found here are uploaded as multipart parts by
	// AbstractSyncOkHttp.
	protected HashMap upbuf = new HashMap();
	// Owner object from which context() resolves the Android Context through AppContext.
	protected Object self;
	protected Object tag;
	protected Esbmode esbconfig = new Esbmode(0);//定义服务调度适配配置资源。默认都封送
	protected ExceptionStack exceptionStack = new ExceptionStack(0);//异常栈

	// Copies the other stream's upbuf into this upbuf, its downbuf into this downbuf and its
	// internal map into this one; mode, transcode, route, tag and esbconfig are not copied.
	public void putAll(ISurestream surestream) {
		this.putAll(surestream.getUpbuf());
		this.getAll(surestream.getDownbuf());
		internal.putAll(surestream.getInternal());
	}
	
	public void self(Object self){
		this.self = self;
	}
	
	public <T> T self(){
		return (T )self;
	}
	
	// Null makes AbstractSyncOkHttp fall back to the configured service URL, so subclasses
	// override this to target another address.
	public String namespace(){
		return null;
	}
	
	public Context context(){
		return AppContext.toContext(self);
	}

	// Unlike getAll, this overload fills the outgoing buffer; a null map is ignored.
	public void putAll(HashMap hashMap) {
		if (hashMap != null)
			this.getUpbuf().putAll(hashMap);
	}

	public void put(String key, Object object) {
		this.upbuf.put(key, object);
	}
	
	public void put(BufferPair bufferPair){
		this.upbuf.put(bufferPair.getKey(), bufferPair.getValue());
	}
	
	// Searches upbuf, not downbuf, through ErgodicKey2Value, which writes any match into the Value
	// holder read back here.
	public <T> T putErgodicity(String key) {
		Value value = new Value();
		ErgodicKey2Value.get(this.upbuf, key,value);
		return (T) value.getValue();
	}

	public <T> T putErgodicity(String key, Class<T> cls) {
		return Typecast.changeType(this.putErgodicity(key), cls);
	}

	public void putFile(String key, File file) {
		this.upbuf.put(key, file);
	}
	
	// Writes the code and its formatted remark into upbuf under the same key names that isSuccess
	// and reasoncode read from downbuf.
	public void putReason(String reasoncode,Object ...args){
		this.put("reasoncode",reasoncode);
		this.put("reasonremark",RWarn.format(reasoncode,args));
	}

	public void getAll(ISurestream surestream) {
		this.getAll(surestream.getDownbuf());
	}
	
	public void getAll(HashMap hashMap) {
		if (hashMap != null)
			this.downbuf.putAll(hashMap);
	}

	// The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
	// caller's assignment, not here; a missing key gives null.
	public <T> T get(String key) {
		Object object = this.downbuf.get(key);
		if (object == null)
			return null;
		else
			return (T) object;
	}

	// Despite the name this stores into downbuf, letting callers seed or override reply values.
	public void get(String key, Object object) {
		this.downbuf.put(key, object);
	}
	
	public void get(BufferPair bufferPair){
		this.downbuf.put(bufferPair.getKey(), bufferPair.getValue());
	}
	
	public <T> T get(String key, Class<T> cls) {
		Object object = this.get(key);
		return Typecast.changeType(object, cls);
	}
	
	public Object getObject(String key) {
		return this.downbuf.get(key);
	}

	// Non-String values are turned into text with String.valueOf, so a stored Integer 42 comes
	// back as "42"; only a missing or null value yields defaultval.
	public String getString(String key, String defaultval) {
		Object object = this.downbuf.get(key);
		if (object == null)
			return defaultval;
		if (object instanceof String)
			return (String) object;
		return String.valueOf(object);
	}
	
	public String getString(String key) {
		return this.getString(key, null);
	}

	// Same pattern as the other typed getters: Typecast converts the raw reply value, and a null
	// result is replaced by defaultval.
	public Float getFloat(String key, Float defaultval) {
		Float ret = Typecast.getFloat(this.downbuf.get(key));
		if (ret == null)
			return defaultval;
		else
			return ret;
	}

	public Float getFloat(String key) {
		return this.getFloat(key, null);
	}

	public Double getDouble(String key, Double defaultval) {
		Double ret = Typecast.getDouble(this.downbuf.get(key));
		if (ret == null)
			return defaultval;
		else
			return ret;
	}

	public Double getDouble(String key) {
		return this.getDouble(key, null);
	}

	public BigDecimal getBigDecimal(String key, BigDecimal defaultval) {
		BigDecimal ret = Typecast.getBigDecimal(this.downbuf.get(key));
		if (ret == null)
			return defaultval;
		else
			return ret;
	}

	public BigDecimal getBigDecimal(String key) {
		return this.getBigDecimal(key, null);
	}

	public Integer getInteger(String key, Integer defaultval) {
		Integer ret = Typecast.getInt(this.downbuf.get(key));
		if (ret == null)
			return defaultval;
		else
			return ret;
	}

	public Integer getInteger(String key) {
		return this.getInteger(key, null);
	}

	public Long getLong(String key, Long defaultval) {
		Long ret = Typecast.getLong(this.downbuf.get(key));
		if (ret == null)
			return defaultval;
		else
			return ret;
	}
	public Long getLong(String key) {
		return this.getLong(key, null);
	}

	// Uses the eight-digit year-month-day pattern and no default.
	public Date getDate(String key) {
		return this.getDate(key, "yyyyMMdd", null);
	}

	public Date getDate(String key, String pattern, Date defaultval) {
		Object object = this.get(key);
		// A value that is already a Date is returned unchanged, skipping parsing.
		if (object != null && object instanceof Date)
			return (Date) object;
		String val = Typecast.getString(object);
		Date date = null;
		if (val == null || val.isEmpty())
			date = null;
		else
			date = DateSource.toDate(val, pattern);
		// An empty string, or a parse that yields null, gives defaultval.
		if (date == null)
			date = defaultval;
		return date;
	}

	public Date getDate(String key, String pattern) {
		return this.getDate(key, pattern, null);
	}

	// Reads through getString, so a stored non-String value is turned into text and then parsed
	// with the fourteen-digit pattern yyyyMMddHHmmss.
	public Timestamp getTimestamp(String key) {
		String val = this.getString(key);
		if (val == null || val.isEmpty())
			return null;
		return DateSource.toTimestamp(val, "yyyyMMddHHmmss");
	}

	public Timestamp getTimestamp(String key, String pattern,
			Timestamp defaultval) {
		String val = this.getString(key);
		Timestamp date = null;
		if (val == null || val.isEmpty())
			date = null;
		else
			date = DateSource.toTimestamp(val, pattern);
		if (date == null)
			date = defaultval;
		return date;
	}

	public Timestamp getTimestamp(String key, String pattern) {
		return this.getTimestamp(key, pattern, null);
	}

	// Emptiness is judged by Validate.isEmpty on the raw downbuf value.
	public boolean isGetsOfValueEmpty(String key) {
		Object value = this.get(key);
		return Validate.isEmpty(value);
	}

	// Same lookup as putErgodicity but over the reply buffer.
	public <T> T getErgodicity(String key) {
		Value value = new Value();
		ErgodicKey2Value.get(this.downbuf, key,value);
		return (T) value.getValue();
	}

	public <T> T getErgodicity(String key, Class<T> cls) {
		return Typecast.changeType(this.getErgodicity(key), cls);
	}

	public HashMap getMap(String key) {
		return Typecast.getMap(this.downbuf.get(key));
	}

	// A value already of type cls is returned as is; otherwise it must be a Map, an empty or
	// missing one gives null, and a new cls instance from its no-arg constructor is filled by
	// Typecast.map2obj.
	public <T> T getMap(String key, Class<T> cls) {
		Object object = this.downbuf.get(key);
		if (object != null && cls.isInstance(object))
			return (T )object;
		
		Map map = (Map )object;
		if (map == null || map.isEmpty())
			return null;

		try {
			T t = cls.newInstance();
			Typecast.map2obj(map, t);
			return t;
		} catch (Exception e) {
			// Any failure to instantiate or fill the target is reported as RWarn code 999897.
			throw new RWarn(RWarn._999897,"List类型转换错",e);
		}
	}

	public List getList(String key) {
		return Typecast.getList(this.downbuf.get(key));
	}

	public <T> List<T> getList(String key, Class<T> cls) {
		return Typecast.getList(this.downbuf.get(key), cls);
	}

	public <T> Set<T> getSet(String key, Class<T> cls) {
		return Typecast.getSet(this.downbuf.get(key), cls);
	}

	public Object[] getArray(String key) {
		return Typecast.getArray(this.downbuf.get(key));
	}

	public Boolean getBoolean(String key, Boolean defaultval) {
		Boolean ret = Typecast.getBoolean(this.downbuf.get(key));
		if (ret == null)
			return defaultval;
		else
			return ret;
	}

	public Boolean getBoolean(String key) {
		return this.getBoolean(key, null);
	}

	public HashMap getInternal() {
		return internal;
	}

	// Ensures a nested map under key in upbuf: a non-Map value is discarded and replaced, a
	// missing one is created, and an existing map is returned so entries put into it show up in
	// the request.
	public HashMap wrapUp(String key) {
		Object object = this.upbuf.get(key);
		if (object != null && !(object instanceof Map)) {
			this.upbuf.remove(key);
			object = new HashMap();
			this.upbuf.put(key, object);
		} else if (object == null) {
			object = new HashMap();
			this.upbuf.put(key, object);
		}
		return (HashMap) object;
	}

	// Same as wrapUp but over downbuf.
	public HashMap wrapDown(String key) {
		Object object = this.downbuf.get(key);
		if (object != null && !(object instanceof Map)) {
			this.downbuf.remove(key);
			object = new HashMap();
			this.downbuf.put(key, object);
		} else if (object == null) {
			object = new HashMap();
			this.downbuf.put(key, object);
		}
		return (HashMap) object;
	}

	public <T> T internal(String key) {
		return internal.get(key);
	}

	/**
	 * 存放执行交易过程中要用到的数据
	 */
	public void internal(String key, Object value) {
		internal.put(key, value);
	}

	public HashMap getDownbuf() {
		return this.downbuf;
	}

	public HashMap getUpbuf() {
		return this.upbuf;
	}
	public <T> T tag() {
		return (T )tag;
	}

	public void tag(Object tag) {
		this.tag = tag;
	}
	
	public Msgmode msgmode() {
		return this.mode;
	}

	public void msgmode(Msgmode mode) {
		this.mode = mode;
	}

	
	public ExceptionStack exceptionStack(){
		return this.exceptionStack;
	}
	
	// Succeeds only when the reply's reasoncode equals RException._000000 ignoring case; a missing
	// code counts as failure.
	public boolean isSuccess(){
		String reasoncode = this.downbuf.getString("reasoncode");
		if (reasoncode == null)
			return false;
		if (reasoncode.equalsIgnoreCase(RException._000000))
			return true;
		else
			return false;
	}
	
	public String reasoncode(){
		return this.downbuf.getString("reasoncode");
	}
	
	public String reasonremark(){
		return this.downbuf.getString("reasonremark");
	}

	public Esbmode esbconfig() {
		return esbconfig;
	}

	public void esbconfig(Esbmode esbconfig) {
		this.esbconfig = esbconfig;
	}

	// Resets buffers, internal data, exception stack and ESB config, but keeps transcode, route,
	// mode, tag and the owner object.
	public void clear() {
		this.downbuf.clear();
		this.upbuf.clear();
		this.internal.clear();
		this.exceptionStack.clear();
		this.esbconfig.clear();
	}

	public String transcode() {
		return transcode;
	}

	public void transcode(String transcode) {
		this.transcode = transcode;
	}

	public String route(){
		return route;
	}

	public void route(String route){
		this.route = route;
	}
}
