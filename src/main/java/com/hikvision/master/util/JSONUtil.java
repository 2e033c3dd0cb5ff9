package com.hikvision.master.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON类
 */
public final class JSONUtil {
    private JSONUtil() {
    }

    /**
     * 读取JSON中的字符串项目的值。当没有或者错误时，则返回指定的默认字符串
     * @param json JSON对象
     * @param name 项目名称
     * @param defaultValue 默认值
     * @return 项目值
     */
    public static String getValue(JSONObject json, String name, String defaultValue) {
	// isNull is true for a missing key and for JSON null, so both return defaultValue. A
	// wrong-typed value throws JSONException, which is swallowed, so it also returns defaultValue.
	// A null json is not caught.
	try {
	    if (!json.isNull(name)) {
		// Numbers and booleans are converted to their text, e.g. 5 becomes "5".
		defaultValue = json.getString(name);
	    }
	} catch (JSONException e) {
	}
	return defaultValue;
    }

    /**
     * 读取JSON中的整数项目的值。当没有或者错误时，则返回指定的默认整数
     * @param json JSON对象
     * @param name 项目名称
     * @param defaultValue 默认值
     * @return 项目值
     */
    public static int getValue(JSONObject json, String name, int defaultValue) {
	try {
	    if (!json.isNull(name)) {
		// Doubles are truncated and numeric strings are accepted, e.g. 3.9 or "3.9" gives 3.
		defaultValue = json.getInt(name);
	    }
	} catch (JSONException e) {
	}
	return defaultValue;
    }

    /**
     * 读取JSON中的长整型项目的值。当没有或者错误时，则返回指定的默认长整型
     * @param json JSON对象
     * @param name 项目名称
     * @param defaultValue 默认值
     * @return 项目值
     */
    public static long getValue(JSONObject json, String name, long defaultValue) {
	try {
	    if (!json.isNull(name)) {
		// Doubles are truncated and numeric strings are accepted, as with getInt.
		defaultValue = json.getLong(name);
	    }
	} catch (JSONException e) {
	}
	return defaultValue;
    }

    /**
     * 读取JSON中的布尔型项目的值。当没有或者错误时，则返回指定的默认布尔型
     * @param json JSON对象
     * @param name 项目名称
     * @param defaultValue 默认值
     * @return 项目值
     */
    public static boolean getValue(JSONObject json, String name, boolean defaultValue) {
	try {
	    if (!json.isNull(name)) {
		// The strings "true" and "false" are also accepted.
		defaultValue = json.getBoolean(name);
	    }
	} catch (JSONException e) {
	}
	return defaultValue;
    }

    /**
     * 读取JSON中的字节项目的值。当没有或者错误时，则返回指定的默认字节
     * @param json JSON对象
     * @param name 项目名称
     * @param defaultValue 默认值
     * @return 项目值
     */
    public static byte getValue(JSONObject json, String name, byte defaultValue) {
	try {
	    if (!json.isNull(name)) {
		// The cast keeps only the low 8 bits, e.g. 300 becomes 44 and 200 becomes -56.
		defaultValue = (byte) json.getInt(name);
	    }
	} catch (JSONException e) {
	}
	return defaultValue;
    }
    
    /**
     * 读取JSON中的Double型项目的值。当没有或者错误时，则返回指定的默认值
     * @param json JSON对象
     * @param name 项目名称
     * @param defaultValue 默认值
     * @return 项目值
     */
    public static double getValue(JSONObject json, String name, double defaultValue) {
   	    try {
   		    if (!json.isNull(name)) {
   			    defaultValue = json.getDouble(name);
   		    }
   	    } catch (JSONException e) {
   	    }
   	    return defaultValue;
    }
}
