/*
 * Static helpers that turn loosely typed values (strings, numbers, maps, arrays, lists) into a
 * requested Java type, plus a few string, date and DES/Base64 utilities. changeType is the hub: it
 * tries value2basetype for primitive targets, then dispatches to the getX method for the boxed
 * target. getList, getSet and map2obj build objects from maps by matching keys to setters and
 * passing each value through changeType. Null input mostly yields null. Bad input either yields
 * null, lets a NumberFormatException escape, or is wrapped in RWarn or RException, depending on
 * the method.
 */
package com.ms.asmi.framework.util;

import android.util.Base64;

import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public abstract class Typecast {

	/**
	 * Converts des to the runtime class of src before comparing. For example, equals(1, "1") turns
	 * "1" into Integer 1 and returns true. A null src always gives false.
	 */
	public static boolean equals(Object src, Object des) {
		if (src != null) {
			Object item = changeType(des, src.getClass());
			if (src.equals(item))
				return true;
		}
		return false;
	}

	public static Double getDouble(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Number) {
				Number nv = (Number) o;
				return nv.doubleValue();
			} else {
				return Double.valueOf(o.toString());
			}
		}
	}

	/**
	 * Strings are parsed as an integer character code, so "65" gives 'A'. An empty string throws
	 * NumberFormatException, and any type that is neither a Number nor a String throws
	 * ClassCastException.
	 */
	public static Character getChar(Object o) {
		if (o == null) {
			return null;
		} else {
			int intV = 0;
			if (o instanceof Number) {
				Number nv = (Number) o;
				intV = nv.intValue();
			} else {
				intV = Integer.valueOf((String) o);
			}
			return (char) intV;
		}
	}

	public static Short getShot(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Number) {
				Number nv = (Number) o;
				return nv.shortValue();
			} else {
				return Short.valueOf(o.toString());
			}
		}
	}

	public static String getString(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof String) {
			return (String) o;
		} else {
			return o.toString();
		}
	}

	public static Byte getByte(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Number) {
				Number nv = (Number) o;
				return nv.byteValue();
			} else {
				return Byte.valueOf(o.toString());
			}
		}
	}

	public static BigDecimal getBigDecimal(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			return new BigDecimal(String.valueOf(o));
		}

	}

	public static Float getFloat(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Number) {
				Number nv = (Number) o;
				return nv.floatValue();
			} else {
				return Float.valueOf(o.toString());
			}
		}
	}

	public static Short getShort(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Number) {
				Number nv = (Number) o;
				return nv.shortValue();
			} else {
				return Short.valueOf(o.toString());
			}
		}
	}

	/**
	 * Unlike the other numeric getters, unparsable text yields null rather than throwing. For
	 * example, "1.5" and "abc" both return null. A Double 1.9 truncates to 1, and Boolean
	 * true/false map to 1/0.
	 */
	public static Integer getInt(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Boolean) {
				Boolean v = (Boolean) o;
				return !v ? 0 : 1;
			} else {
				try {
					if (o instanceof Number) {
						Number nv = (Number) o;
						return nv.intValue();
					} else {
						return Integer.valueOf(o.toString());
					}
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
	}

	/**
	 * A HashMap argument is returned as the same instance; any other Map gets a new HashMap sized
	 * to it and filled by putAll. Non-map values give null.
	 */
	public static HashMap getMap(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Map) {
			if (o instanceof HashMap) {
				return (HashMap) o;
			} else {
				HashMap newObj = new HashMap(((Map) o).size());
				newObj.putAll((Map) o);
				return newObj;
			}
		} else {
			return null;
		}
	}

	/**
	 * 返回一个结果列表但不保证内容类型，元素类型与原列表一致
	 */
	public static List getList(Object o) {
		// Arrays are turned into a new LinkedList, a List is returned as the same instance, and
		// anything else gives null.
		if (o == null) {
			return null;
		}
		List list = null;
		if (o instanceof Object[]) {
			list = new LinkedList();
			Object[] object = (Object[]) o;
			for (Object tmp : object) {
				list.add(tmp);
			}
		} else if (o instanceof List) {
			list = (List) o;

		}
		return list;
	}

	public static <T> List<T> getList(Object object, Class<T> type) {
		List list = getList(object);
		if (list == null) {
			return null;
		}
		// Only the first element is checked: if it already has the requested type, the list is
		// returned unchanged, with no check on the rest.
		if (list instanceof List && !list.isEmpty()
				&& type.isInstance(list.get(0))) {
			return (List<T>) list;
		} else if (list instanceof List && !list.isEmpty()) {

			// Map elements become new instances built through the no-arg constructor and filled by
			// map2obj. Other elements go through changeType, which can add null when it has no
			// conversion.
			List<T> results = new LinkedList();
			try {
				Object value;
				for (int i = 0; i < list.size(); i++) {
					value = list.get(i);
					if (value instanceof Map) {
						T newInstance = type.newInstance();
						map2obj((Map) value, newInstance);
						results.add(newInstance);
					} else {
						results.add(Typecast.changeType(value, type));
					}
				}
				return results;
			} catch (Exception e) {
				throw new RWarn(RWarn._999897, "", e);
			}

		}

		// Reached for an empty list, so an empty input gives null rather than an empty list.
		return null;
	}

	/**
	 * 获取类型为type的set，原set中元素为type时候直接返回，否则创建新set存放元素。
	 *
	 * @param type
	 *            元素类型
	 */
	public static <T> Set<T> getSet(Object object, Class<T> type) {
		// As in getList, only the first element from the iterator decides whether the set is
		// returned as-is.
		if (object instanceof Set && !((Set) object).isEmpty()
				&& type.isInstance(((Set) object).iterator().next())) {
			return (Set<T>) object;
		}

		List list = object instanceof Set ? new ArrayList((Set) object) : getList(object);
		if (list != null && !list.isEmpty()) {
			// A HashSet is used, so converted elements that compare equal collapse into one entry.
			Set<T> results = new HashSet();
			try {
				Object value;
				for (int i = 0; i < list.size(); i++) {
					value = list.get(i);
					if (value instanceof Map) {
						T newInstance = type.newInstance();
						map2obj((Map) value, newInstance);
						results.add(newInstance);
					} else {
						results.add(Typecast.changeType(value, type));
					}
				}
				return results;
			} catch (Exception e) {
				throw new RWarn(RWarn._999897, "", e);
			}

		}
		return null;
	}

	public static Object[] getArray(Object value) {
		if (value == null)
			return null;
		if (value instanceof List) {
			return ((List) value).toArray();
		} else {
			// Any non-List value is cast to Object[], so primitive arrays or other types throw
			// ClassCastException.
			return Arrays.copyOf(((Object[]) value), ((Object[]) value).length);
		}

	}

	public static File getFile(Object o) {
		if (o != null && o instanceof File) {
			return (File) o;
		}
		return null;
	}

	public static Long getLong(Object o) {
		if (o == null || (o != null && o.toString().isEmpty())) {
			return null;
		} else {
			if (o instanceof Number) {
				Number nv = (Number) o;
				return nv.longValue();
			} else {
				return Long.valueOf(o.toString());
			}
		}
	}

	/**
	 * Strings "true"/"false" match ignoring case, and other strings are read as integers: "2"
	 * gives true, "abc" gives null. For other types only the exact text "1" or "0" is recognised,
	 * so a Double 1.0 ("1.0") gives null.
	 */
	public static Boolean getBoolean(Object value) {

		if (value == null) {
			return null;
		}

		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof String) {
			if (((String) value).equalsIgnoreCase("false")) {
				return false;
			}
			if (((String) value).equalsIgnoreCase("true")) {
				return true;
			}
			Integer ret = getInt(value);
			if (ret != null && ret == 0) {
				return false;
			} else if (ret != null && ret != 0) {
				return true;
			}
		} else if (value instanceof Integer) {
			if (((Integer) value) == 0) {
				return false;
			} else if (((Integer) value) != 0) {
				return true;
			}
		} else if (value instanceof Long) {
			if (((Long) value) == 0) {
				return false;
			} else if (((Long) value) != 0) {
				return true;
			}
		} else {
			String cast = value.toString();
			if (cast.equals("1")) {
				return true;
			}
			if (cast.equals("0")) {
				return false;
			}
		}
		return null;
	}

	public static BigDecimal str2BigDecimal(String value) {
		if (value == null) {
			return null;
		}
		return new BigDecimal(value);
	}

	public static BigDecimal int2BigDecimal(Integer value) {
		if (value == null) {
			return null;
		}
		return new BigDecimal(value.toString());
	}

	public static BigDecimal long2BigDecimal(Long value) {
		if (value == null) {
			return null;
		}
		return new BigDecimal(value.toString());
	}

	public static BigDecimal float2BigDecimal(Float value) {
		if (value == null) {
			return null;
		}
		return new BigDecimal(value.toString());
	}

	public static BigDecimal double2BigDecimal(Double value) {
		if (value == null) {
			return null;
		}
		return new BigDecimal(value.toString());
	}

	public static String bigDecimal2Str(BigDecimal value) {
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	public static Integer bigDecimal2Int(BigDecimal value) {
		if (value == null) {
			return null;
		}
		return value.intValue();
	}

	public static Long bigDecimalToLong(BigDecimal value) {
		if (value == null) {
			return null;
		}
		return value.longValue();
	}

	public static Long bigDecimal2Float(BigDecimal value) {
		if (value == null) {
			return null;
		}
		return value.longValue();
	}

	public static Double bigDecimal2Double(BigDecimal value) {
		if (value == null) {
			return null;
		}
		return value.doubleValue();
	}

	/**
	 * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
	 * threads. Parse failures become RWarn.
	 */
	public static Date str2Date(String value, String pattern) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			throw new RWarn(RWarn._999897, "格式化日期错");
		}
	}

	public static String date2Str(Date value, String pattern) {
		if (value == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(value);
	}

	/**
	 * The pattern must format to digits only and stay within int range, otherwise Integer.valueOf
	 * throws NumberFormatException.
	 */
	public static Integer date2Int(Date value, String pattern) {
		if (value == null) {
			return null;
		}
		return Integer.valueOf(new SimpleDateFormat(pattern).format(value));
	}

	public static ByteBuffer str2ByteBuffer(String value) {
		// Uses the platform default charset; a null value throws NullPointerException.
		return ByteBuffer.wrap(value.getBytes());
	}

	public static <T> T changeType(Object value, Class<T> clazz) {
		
		// For primitive targets this gives the converted value at once. For any other class it
		// returns null, and the boxed-type chain below runs.
		Object firstvalue = value2basetype(value, clazz);

		if (firstvalue != null)
			return (T) firstvalue;

		if (value == null) {
			return null;
		}
		// This check runs before the per-type branches, so a value that already matches is
		// returned untouched. For example, changeType("", Integer.class) skips it, reaches
		// getInt("") and yields null.
		if (clazz.isInstance(value)) {
			return (T) value;
		}
		if (clazz.equals(Boolean.class)) {
			return (T) getBoolean(value);
		} else if (clazz.equals(Integer.class)) {
			return (T) getInt(value);
		} else if (clazz.equals(Long.class)) {
			return (T) getLong(value);
		} else if (clazz.equals(Float.class)) {
			return (T) getFloat(value);
		} else if (clazz.equals(Double.class)) {
			return (T) getDouble(value);
		} else if (clazz.equals(BigDecimal.class)) {
			return (T) getBigDecimal(value);
		} else if (clazz.equals(String.class)) {
			return (T) value.toString();
		} else if (clazz.equals(Short.class)) {
			return (T) getShort(value);
		} else if (clazz.equals(Character.class)) {
			return (T) getChar(value);
		} else if (clazz.equals(Map.class) && value instanceof Map) {
			return (T) value;
		} else if (clazz.equals(List.class) && value instanceof List) {
			return (T) value;
		}
		return null;
	}

	public static <T> T value2basetype(Object value, Class<?> clazz) {
		// For primitive classes getName returns the keyword, such as "int". Class names that don't
		// match a keyword fall through to null.
		String name = clazz.getName();
		if (name.equals("int")) {
			// An empty string becomes the zero default for int, long, float and double, false for
			// boolean, and the digit character '0' for char. Byte has no such default, so
			// getByte("") yields null.
			if (value instanceof String && ((String) value).isEmpty()) {
				return (T) new Integer(0);
			} else {
				return (T) getInt(value);
			}

		} else if (name.equals("long")) {
			if (value instanceof String && ((String) value).isEmpty()) {
				return (T) new Long(0);
			} else {
				return (T) getLong(value);
			}
		} else if (name.equals("float")) {
			if (value instanceof String && ((String) value).isEmpty()) {
				return (T) new Float(0);
			} else {
				return (T) getFloat(value);
			}
		} else if (name.equals("double")) {
			if (value instanceof String && ((String) value).isEmpty()) {
				return (T) new Double(0);
			} else {
				return (T) getDouble(value);
			}
		} else if (name.equals("char")) {
			if (value instanceof String && ((String) value).isEmpty()) {
				return (T) new Character('0');
			} else {
				return (T) getChar(value);
			}
		} else if (name.equals("byte")) {
			return (T) getByte(value);
		} else if (name.equals("boolean")) {
			if (value instanceof String && ((String) value).isEmpty()) {
				return (T) new Boolean(false);
			} else {
				return (T) getBoolean(value);
			}
		} else {
			return null;
		}
	}

	/**
	 * 金额转换成字符串
	 */
	public static String money2Str(BigDecimal money) {
		if (money == null) {
			return "0.00";
		}
		return String.format("", money);
	}

	/**
	 * Needs an accessible no-arg constructor; a failure to instantiate becomes RWarn carrying the
	 * class text.
	 */
	public static <T> T map2obj(Map map, Class<T> clazz) {
		T instance;
		try {
			instance = clazz.newInstance();
		} catch (Exception e) {
			throw new RWarn(RWarn._999898, clazz + "", e);
		}
		map2obj(map, instance);
		return instance;

	}

	public static void map2obj(Map map, Object desObj) {
		if (map == null)
			return;

		Object value = null;
		Method method = null;
		try {

			Method setters[] = desObj.getClass().getMethods();

			java.util.Map<String, Method> methods = new java.util.HashMap<String, Method>();
			java.util.Map<Method, Class> params = new java.util.HashMap<Method, Class>();

			// Registers each public one-argument method whose name starts with "set" under its
			// lowercased name minus the prefix. For example, setUserName is stored as "username".
			// Overloads with the same name replace each other in this map.
			for (int i = 0; i < setters.length; i++) {
				Class<?>[] types = setters[i].getParameterTypes();
				if (types == null || types.length != 1
						|| !setters[i].getName().startsWith("set"))
					continue;
				methods.put(setters[i].getName().toLowerCase()
						.substring(3), setters[i]);
				params.put(setters[i], types[0]);
			}

			Set<java.util.Map.Entry> entrySet = map.entrySet();
			for (java.util.Map.Entry entry : entrySet) {
				value = entry.getValue();
				// Keys match setters ignoring case, and keys with no setter are skipped silently.
				method = methods.get(entry.getKey().toString().toLowerCase());
				// changeType may return null for an unsupported parameter type. Invoking a
				// primitive setter with null then throws, and that is wrapped below.
				if (method != null)
					method.invoke(desObj, changeType(value, params.get(method)));
			}

		} catch (Exception e) {
			// The message names the last setter looked up and the last value read, which locate
			// the entry that failed.
			throw new RException(RException._999998, "map转object["
					+ (method != null ? method.getName() : null) + "=" + value + "", e);
		}
	}

	public static List reverse(List src) {
		// An empty list gives null, not an empty list, so callers must handle null.
		if (src == null || src.isEmpty())
			return null;
		List ds = new ArrayList(src.size());
		for (int i = src.size() - 1; i >= 0; i--) {
			ds.add(src.get(i));
		}
		return ds;
	}

	/**
	 * 获取当前访问的主机地址
	 */
	public static String getBaseUrl(String url) {
		int i = url.indexOf('/', 8);
		String aurl = url;
		if (i != -1) {
			aurl = url.substring(0, i) + "/";
		}
		return aurl;
	}
	
	
	/**
	 * 从cookie中获取JSessionId
	 */
	public static String getJSessionId(String sCookie) {

		if (sCookie != null) {
			String jid = "JSESSIONID";
			int i = sCookie.indexOf(jid);

			// Searching from i + 1 finds the ';' ending the cookie. For example, in "a=1;
			// JSESSIONID=abc; b=2", i is 5 and e is 19.
			int e = sCookie.indexOf(';', i + 1);
			if (i != -1) {
				// Skipping the name length plus one for '=' starts the value at 16, so the
				// substring is "abc". With no trailing ';' the value runs to the end of the
				// string.
				String jsessionid = sCookie.substring(i + jid.length() + 1,
						e == -1 ? sCookie.length() : e	);
				return jsessionid;
			}
		}
		return null;
	}


	/**
	 * ASMI加密算法
	 */
	public static String msDesEncrypt(String value) {
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec("".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
			// The ciphertext is Base64-encoded with DEFAULT flags, which on Android insert line
			// breaks. Any error during key setup or encryption returns null instead of throwing.
			return Base64.encodeToString(cipher.doFinal(value.getBytes()),
					Base64.DEFAULT);
		} catch (Throwable e) {
			return null;
		}
	}
}
