/*
 * Builds the tracker's JSON records by hand-concatenating "key":value pairs, and converts between
 * flat string maps and JSON text. Each record builder opens a brace and appends fields through
 * formatString, formatLong, formatDouble or formatJsonString, which all end in format. The first
 * field is passed first=true so that it gets no leading comma. Record builders end with "}\n", so
 * each record is one newline-terminated line. The map helpers fold null keys and values into the
 * text "null", and org.json is used only for parsing JSON back into maps.
 */
package com.netease.mobidroid;

import android.content.Context;

import com.netease.mobidroid.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON格式化模块
 * 
 */
public class JsonFormatter {

	/**
	 * 特殊字符转义
	 * 
	 * @param value
	 *            原始String
	 * @return 特殊字符转义后的String
	 */
	static String escapeString(String value) {
		// Backslashes are replaced first so that the backslashes added by the later replacements
		// are not doubled again; for example a"b becomes a\"b, whereas escaping the quote first
		// and then backslashes would give a\\"b and end the string early.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t").replace("\b", "\\b").replace("\r", "\\r").replace("\f", "\\f");
	}

	/**
	 * 基本格式化
	 * 
	 * @param key
	 *            "key"
	 * @param value
	 *            "value"
	 * @param first
	 *            是否为第一个值
	 * @return ,"key":"value"
	 */
	static String format(String key, String value, boolean first) {
		// The key is quoted but not escaped here, so callers that pass user keys run escapeString
		// on them first; the value is appended exactly as given, so its quoting is chosen by the
		// typed wrapper. Example: format("k", "\"v\"", false) returns ,"k":"v".
		StringBuilder builder = new StringBuilder();
		if (!first) {
			builder.append(",");
		}

		builder.append(String.format("%s:%s", String.format("\"%s\"", key), value));
		return builder.toString();
	}

	/**
	 * 生成激活事件JSON格式
	 * 
	 * @param context
	 *            上下文
	 * @param appKey
	 *            应用的唯一标识
	 * @param appVersion
	 *            应用的版本号
	 * @param appChannel
	 *            应用的发布渠道
	 * @param sessionUUID
	 *            会话UUID
	 * @return JSON字符串
	 */
	public static String formatActivation(Context context, String appKey, String appVersion, String appChannel, String sessionUUID) {
		// The single clock reading feeds both occurTime in whole seconds and time in milliseconds,
		// so the two agree; 12345 ms gives occurTime 12 and time 12345.
		long clientCurTime = System.currentTimeMillis();
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		retJson.append(formatString("dataType", "ie", true));
		retJson.append(formatString("sessionUuid", sessionUUID, false));
		retJson.append(formatString("eventId", "da_activate", false));
		retJson.append(formatString("appKey", appKey, false));
		retJson.append(formatString("deviceOs", DeviceInfo.getOS(), false));
		retJson.append(formatString("deviceOsVersion", android.os.Build.VERSION.RELEASE, false));
		retJson.append(formatString("deviceModel", DeviceInfo.getModel(), false));
		// A null or empty channel or version is sent as the string default rather than omitted.
		retJson.append(formatString("appChannel", appChannel == null || appChannel.length() == 0 ? "default" : appChannel, false));
		retJson.append(formatString("appVersion", appVersion == null || appVersion.length() == 0 ? "default" : appVersion, false));
		retJson.append(formatString("deviceResolution", DeviceInfo.getResolution(context), false));
		retJson.append(formatLong("occurTime", clientCurTime / 1000, false));
		retJson.append(formatLong("time", clientCurTime, false));
		retJson.append(formatString("deviceIMEI", DeviceInfo.getIMEI(context), false));
		retJson.append(formatString("wifiSsid", escapeString(DeviceInfo.getWifiSsid(context)), false));
		retJson.append(formatString("wifiBssid", DeviceInfo.getWifiBssid(context), false));
		retJson.append(formatString("deviceUdid", DeviceInfo.getUDID(context), false));
		retJson.append(formatString("deviceManufacturer", DeviceInfo.getManufacturer(), false));
		// 远程调试模式
		if (DAConfig.getInstance().isRemoteDebugging()) {
			// isDebug is added only while remote debugging is on, as a quoted "1"; the same flag
			// is checked in the other event builders.
			retJson.append(formatString("isDebug", "1", false));
		}
		retJson.append("}\n");
		return retJson.toString();
	}

	/**
	 * @function 格式化推广所需要的相关信息
	 * @param context
	 *            上下文
	 * @param appKey
	 *            应用的唯一标识
	 * @param appVersion
	 *            应用的版本号
	 * @param appChannel
	 *            应用的发布渠道
	 */
	public static String formatCampaignInfo(Context context, String appKey, String appVersion, String appChannel) {
		// Sends only clientTime in seconds, with no millisecond field and no dataType or session
		// fields, unlike the event records.
		long clientCurTime = System.currentTimeMillis();
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		retJson.append(formatString("appKey", appKey, true));
		retJson.append(formatString("deviceOs", DeviceInfo.getOS(), false));
		retJson.append(formatString("deviceOsVersion", android.os.Build.VERSION.RELEASE, false));
		retJson.append(formatString("deviceModel", DeviceInfo.getModel(), false));
		retJson.append(formatString("appChannel", appChannel == null || appChannel.length() == 0 ? "default" : appChannel, false));
		retJson.append(formatString("appVersion", appVersion == null || appVersion.length() == 0 ? "default" : appVersion, false));
		retJson.append(formatString("deviceResolution", DeviceInfo.getResolution(context), false));
		retJson.append(formatLong("clientTime", clientCurTime / 1000, false));
		retJson.append(formatString("deviceUdid", DeviceInfo.getUDID(context), false));
		retJson.append("}\n");
		return retJson.toString();
	}

	/**
	 * 生成关闭会话事件JSON格式
	 * @param sessionUuid
	 *            会话全球唯一标识
	 * @param sessionStartTime
	 *            会话开始时间
	 * @param sessionCloseTime
	 *            会话关闭时间
	 * @param userId
	 *            用户ID
	 * @return JSON字符串
	 */
	public static String formatCloseEvent(String sessionUuid, long sessionStartTime, long sessionCloseTime, String userId, double latitude, double longitude) {
		// sessionTotalLength is the plain difference of the two arguments, so it is in whatever
		// unit the caller passes; a start of 100 and a close of 160 give 60.
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		retJson.append(formatString("dataType", "c", true));
		retJson.append(formatString("sessionUuid", sessionUuid, false));
		retJson.append(formatLong("sessionStartTime", sessionStartTime, false));
		retJson.append(formatLong("sessionCloseTime", sessionCloseTime, false));
		retJson.append(formatLong("sessionTotalLength", sessionCloseTime - sessionStartTime, false));
		retJson.append(formatString("userId", userId, false));
		// Coordinates are written only when both are non-zero, so a latitude of 30.5 with a
		// longitude of 0 produces no location fields at all.
		if (latitude != 0 && longitude != 0) {
			retJson.append(formatDouble("latitude", latitude, false));
			retJson.append(formatDouble("longitude", longitude, false));
		}
		if (DAConfig.getInstance().isRemoteDebugging()) {
			retJson.append(formatString("isDebug", "1", false));
		}
		retJson.append("}\n");
		return retJson.toString();
	}

	/**
	 * 基本格式化，"key":value
	 * 
	 * @param key
	 *            "key"
	 * @param value
	 *            value
	 * @param first
	 *            是否为第一个值
	 * @return ,"key":value
	 */
	static String formatDouble(String key, double value, boolean first) {
		// The number is written unquoted; Double.toString gives forms such as 1.5 or 1.0E10.
		return format(key, Double.toString(value), first);
	}

	/**
	 * 生成事件JSON格式
	 * 
	 * @param dataType
	 *            数据类型
	 * @param eventId
	 *            事件ID
	 * @param sessionUuid
	 *            会话UUID
	 * @param occurTime
	 *            事件发生时间
	 * @param costTime
	 *            事件耗时
	 * @param userId
	 *            用户ID
	 * @param category
	 *            事件的分类
	 * @param label
	 *            事件发生对应的label信息
	 * @param parameters
	 *            用户自定义参数
	 * @return JSON字符串
	 */
	public static String formatEvent(String dataType, String eventId, String sessionUuid, long occurTime, long costTime, String userId, double latitude, double longitude, String category, String label,
			Map<String, String> parameters) {
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		retJson.append(formatString("dataType", dataType, true));
		retJson.append(formatString("sessionUuid", sessionUuid, false));
		// Only eventId, category and label are escaped among the fixed fields; the session UUID,
		// user id and timezone id are inserted unescaped.
		retJson.append(formatString("eventId", escapeString(eventId), false));
		retJson.append(formatLong("occurTime", occurTime / 1000, false));
		retJson.append(formatLong("time", occurTime, false));
		retJson.append(formatLong("costTime", costTime, false));
		retJson.append(formatString("userId", userId, false));
		if (latitude != 0 && longitude != 0) {
			retJson.append(formatDouble("latitude", latitude, false));
			retJson.append(formatDouble("longitude", longitude, false));
		}
		// A null category or label is passed on as null, which formatString turns into the quoted
		// string "null".
		retJson.append(formatString("category", category == null ? null : escapeString(category), false));
		retJson.append(formatString("label", label == null ? null : escapeString(label), false));
		if (TimeZone.getDefault() != null) {
			retJson.append(formatString("timeZone", TimeZone.getDefault().getID(), false));
		}
		// 远程调试模式
		if (DAConfig.getInstance().isRemoteDebugging()) {
			retJson.append(formatString("isDebug", "1", false));
		}
		if (parameters != null) {
			// 写入自定义参数
			retJson.append(String.format(",\"%s\":{", "attributes"));
			int index = 0;
			for (String key : parameters.keySet()) {
				if (key == null) {
					key = "null";
				}
				String value = parameters.get(key);
				if (value == null) {
					value = "null";
				}

				// The $userProfile entry is inserted raw through formatJsonString, so its value
				// must already be valid JSON text; every other key and value is escaped and
				// quoted.
				if (key.equals("$userProfile")) {
					retJson.append(formatJsonString(key, value, index == 0));
				} else {
					retJson.append(formatString(escapeString(key), escapeString(value), index == 0));
				}
				index++;
			}
			retJson.append("}");
		}
		retJson.append("}\n");
		return retJson.toString();
	}

	/**
	 * 生成表头JSON格式
	 * 
	 * @param uploadNum
	 *            上传次数
	 * @param persistedTime
	 *            持久化时间
	 * @param occurTime
	 *            上传时间
	 * @param appKey
	 *            应用的唯一标识
	 * @param appVersion
	 *            应用的版本号
	 * @param appChannel
	 *            应用的发布渠道
	 * @param customUDID
	 *            业务方自定义的唯一标识
	 * @param context
	 *            上下文
	 * @return JSON字符串
	 */
	public static String formatHeader(long uploadNum, long persistedTime, long occurTime, String appKey, String appVersion, String appChannel, String customUDID, Context context) {
		// Builds the header record with dataType h in one concatenation; unlike formatActivation,
		// it does not replace a null or empty appVersion or appChannel with default, so a null is
		// written as "null".
		return "{" + formatString("dataType", "h", true) + formatLong("uploadNum", uploadNum, false) + formatLong("uploadTime", occurTime, false) + formatLong("persistedTime", persistedTime, false) + formatString("appKey", appKey, false) + formatString("appVersion", appVersion, false)
				+ formatString("appChannel", appChannel, false) + formatString("sdkVersion", DeviceInfo.getSdkVersion(), false) + formatString("sdkType", DeviceInfo.getSdkType(), false) + formatString("deviceUdid", DeviceInfo.getUDID(context), false) + formatString("deviceAndroidId", DeviceInfo.getAndroidId(context), false) + formatString("deviceAdid", DeviceInfo.getADID(), false)
				+ formatString("devicePlatform", DeviceInfo.getPlatform(context), false) + formatString("deviceOs", DeviceInfo.getOS(), false) + formatString("deviceOsVersion", DeviceInfo.getOSVersion(), false) + formatString("deviceModel", DeviceInfo.getModel(), false) + formatString("deviceMacAddr", DeviceInfo.getMacAddr(context), false)
				+ formatString("deviceResolution", DeviceInfo.getResolution(context), false) + formatString("deviceCarrier", DeviceInfo.getCarrier(context), false) + formatString("deviceNetwork", DeviceInfo.getNetworkType(context), false) + formatString("localeLanguage", DeviceInfo.getLocaleLanguage(), false) + formatString("localeCountry", DeviceInfo.getLoguageCountry(), false)
				+ formatString("deviceIMEI", DeviceInfo.getIMEI(context), false)

				+ formatString("wifiSsid", escapeString(DeviceInfo.getWifiSsid(context)), false) + formatString("wifiBssid", DeviceInfo.getWifiBssid(context), false)

				+ formatString("customUDID", customUDID, false) + formatString("deviceManufacturer", DeviceInfo.getManufacturer(), false) + "}\n";
	}

	/**
	 * 基本格式化
	 * 
	 * @param key
	 *            "key"
	 * @param value
	 *            JsonObject
	 * @param first
	 *            是否为第一个值
	 * @return ,"key":value
	 */
	static String formatJsonString(String key, String value, boolean first) {
		// A null value becomes the bare JSON literal null here, because the value is not wrapped
		// in quotes.
		if (value == null) {
			value = "null";
		}
		return format(key, String.format("%s", value), first);
	}

	/**
	 * long格式化
	 * 
	 * @param key
	 *            "key"
	 * @param value
	 *            value
	 * @param first
	 *            是否为第一个值
	 * @return ,"key":value
	 */
	static String formatLong(String key, long value, boolean first) {
		// Written unquoted, so a value of 42 gives "key":42.
		return format(key, Long.toString(value), first);
	}

	/**
	 * 生成开始会话事件JSON格式
	 * @param sessionUuid
	 *            会话全球唯一标识
	 * @param sessionStartTime
	 *            会话开始时间
	 * @param sessionTotalNum
	 *            会话总次数
	 * @param sessionIntervalSize
	 *            会话间隔大小
	 * @param userId
	 *            用户ID
	 * @param userProfile
	 *            用户属性信息
	 * @return JSON字符串
	 */
	public static String formatOpenEvent(String sessionUuid, String userId, long sessionStartTime, long sessionTotalNum, long sessionIntervalSize, double latitude, double longitude,
			Map<String, String> userProfile) {
		// Same fields as the seven-argument overload, plus an optional attributes object built
		// from userProfile with the same rules as in formatEvent.
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		retJson.append(formatString("dataType", "s", true));
		retJson.append(formatString("sessionUuid", sessionUuid, false));
		retJson.append(formatString("userId", userId, false));
		retJson.append(formatLong("sessionStartTime", sessionStartTime, false));
		retJson.append(formatLong("sessionNum", sessionTotalNum, false));
		retJson.append(formatLong("sessionInterval", sessionIntervalSize, false));
		if (latitude != 0 && longitude != 0) {
			retJson.append(formatDouble("latitude", latitude, false));
			retJson.append(formatDouble("longitude", longitude, false));
		}
		if (DAConfig.getInstance().isRemoteDebugging()) {
			retJson.append(formatString("isDebug", "1", false));
		}
		if (userProfile != null) {
			// 写入自定义参数
			retJson.append(String.format(",\"%s\":{", "attributes"));
			int index = 0;
			for (String key : userProfile.keySet()) {
				if (key == null) {
					key = "null";
				}
				String value = userProfile.get(key);
				if (value == null) {
					value = "null";
				}
				if (key.equals("$userProfile")) {
					retJson.append(formatJsonString(key, value, index == 0));
				} else {
					retJson.append(formatString(escapeString(key), escapeString(value), index == 0));
				}

				index++;
			}
			retJson.append("}");
		}
		retJson.append("}\n");
		return retJson.toString();
	}

	/**
	 * String格式化
	 * 
	 * @param key
	 *            "key"
	 * @param value
	 *            "value"
	 * @param first
	 *            是否为第一个值
	 * @return ,"key":"value"
	 */
	static String formatString(String key, String value, boolean first) {
		// Null becomes the quoted text "null", not JSON null; the value is wrapped in quotes but
		// not escaped, so callers escape it where needed.
		if (value == null) {
			value = "null";
		}
		return format(key, String.format("\"%s\"", value), first);
	}

	/**
	 * 生成超级属性事件JSON格式
	 * 
	 * @param parameters
	 *            用户自定义参数
	 * @return JSON字符串
	 */
	public static String formatSuperProperties(Map<String, String> parameters) {
		// Produces a flat object of escaped string pairs; a null map still yields an empty object
		// {} followed by a newline.
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		if (parameters != null) {
			int index = 0;
			for (String key : parameters.keySet()) {
				if (key == null) {
					key = "null";
				}
				String value = parameters.get(key);
				if (value == null) {
					value = "null";
				}
				retJson.append(formatString(escapeString(key), escapeString(value), index == 0));
				index++;
			}
		}
		retJson.append("}\n");
		return retJson.toString();
	}

	/**
	 * Copies src into dest; dest must be non-null. When isOverwrite is false, existing dest keys
	 * win: merging {a:1,b:2} into {a:9} gives {a:9,b:2}, while passing true gives {a:1,b:2}.
	 */
	public static void mergeMap(Map<String, String> src, Map<String, String> dest, boolean isOverwrite) {
		if (src == null) {
			return;
		}
		for (String key : src.keySet()) {
			if (key == null) {
				key = "null";
			}
			// Runs after the null-key rename, so a null source key collides with an existing
			// "null" key in dest.
			if (dest.containsKey(key) && !isOverwrite) {
				continue;
			}
			String value = src.get(key);
			if (value == null) {
				value = "null";
			}
			dest.put(key, value);
		}
	}

	/**
	 * Same merge rules as mergeMap, but into a map of Object values, so the String values from src
	 * are stored as they are.
	 */
	public static void mergeMapObj(Map<String, String> src, Map<String, Object> dest, boolean isOverwrite) {
		if (src == null) {
			return;
		}
		for (String key : src.keySet()) {
			if (key == null) {
				key = "null";
			}
			if (dest.containsKey(key) && !isOverwrite) {
				continue;
			}
			Object value = src.get(key);
			if (value == null) {
				value = "null";
			}
			dest.put(key, value);
		}
	}

	/**
	 * Percent-encodes the string's bytes in the given charset and keeps all other bytes as single
	 * characters. An unknown charset name makes getBytes throw UnsupportedEncodingException.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String originStr, String enc) throws UnsupportedEncodingException {
		byte[] sourceBytes = originStr.getBytes(enc);
		StringBuilder sbuilder = new StringBuilder(sourceBytes.length);
		for (int i = 0; i < sourceBytes.length; i++) {
			int bi = 0;
			// Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example -61
			// becomes 195, which is at or above 127 and is written as %C3.
			if (sourceBytes[i] < 0) {
				bi = sourceBytes[i] + 256;
			} else {
				bi = sourceBytes[i];
			}
			if (bi <= 32 || bi >= 127 || bi == 34 || bi == 37 || bi == 60 || bi == 62 || bi == 32 || bi == 91 || bi == 92 || bi == 93 || bi == 94 || bi == 96 || bi == 123 || bi == 124 || bi == 125) {
				// %% produces a literal percent sign and %02X a two-digit uppercase hex byte, so
				// 10 becomes %0A.
				sbuilder.append(String.format("%%%02X", bi));
			} else {
				sbuilder.append((char) bi);
			}
		}
		return sbuilder.toString();
	}

	/**
	 * Same pairing as formatSuperProperties, but without the trailing newline, so the result can
	 * be embedded as a value or stored on its own.
	 */
	public static String transferHashMapToJson(Map<String, String> map) {
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		if (map != null) {
			int index = 0;
			for (String key : map.keySet()) {
				if (key == null) {
					key = "null";
				}
				String value = map.get(key);
				if (value == null) {
					value = "null";
				}

				retJson.append(formatString(escapeString(key), escapeString(value), index == 0));
				index++;
			}
		}
		retJson.append("}");
		return retJson.toString();

	}

	public static void transferJsonToHashMap(String json, Map<String, String> map) {
		// A null or empty string, or a null map, leaves the map untouched. Because only the
		// JSONObject constructor can throw here, malformed JSON is logged and no entries are
		// added.
		if (json != null && map != null && !json.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				@SuppressWarnings("unchecked")
				Iterator<String> iter = jsonObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					// optString stores non-string values in their text form, such as a number as
					// its digits or a nested object as its JSON text; keys already in the map are
					// overwritten.
					String value = jsonObj.optString(key);
					map.put(key, value);
				}

			} catch (JSONException e) {
				LogUtil.d(JsonFormatter.class.getSimpleName(), "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
			}
		}
	}

	public static void transferJsonToHashMapObj(String json, Map<String, Object> map) {
		if (json != null && map != null && !json.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				@SuppressWarnings("unchecked")
				Iterator<String> iter = jsonObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					// opt keeps the parsed types, so numbers, booleans, JSONObject and JSONArray
					// values, and JSONObject.NULL for a JSON null, reach the map as they are.
					Object value = jsonObj.opt(key);
					map.put(key, value);
				}

			} catch (JSONException e) {
				LogUtil.d(JsonFormatter.class.getSimpleName(), "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * 生成开始会话事件JSON格式
	 * @param sessionUuid
	 *            会话全球唯一标识
	 * @param sessionStartTime
	 *            会话开始时间
	 * @param sessionTotalNum
	 *            会话总次数
	 * @param sessionIntervalSize
	 *            会话间隔大小
	 * @param userId
	 *            用户ID
	 * @return JSON字符串
	 */
	public static String formatOpenEvent(String sessionUuid, String userId, long sessionStartTime, long sessionTotalNum, long sessionIntervalSize, double latitude, double longitude) {
		// Same session-start record as the overload that takes userProfile, but without the
		// attributes object.
		StringBuilder retJson = new StringBuilder();
		retJson.append("{");
		retJson.append(formatString("dataType", "s", true));
		retJson.append(formatString("sessionUuid", sessionUuid, false));
		retJson.append(formatString("userId", userId, false));
		retJson.append(formatLong("sessionStartTime", sessionStartTime, false));
		retJson.append(formatLong("sessionNum", sessionTotalNum, false));
		retJson.append(formatLong("sessionInterval", sessionIntervalSize, false));
		if (latitude != 0 && longitude != 0) {
			retJson.append(formatDouble("latitude", latitude, false));
			retJson.append(formatDouble("longitude", longitude, false));
		}
		if (DAConfig.getInstance().isRemoteDebugging()) {
			retJson.append(formatString("isDebug", "1", false));
		}
		retJson.append("}\n");
		return retJson.toString();
	}
}
