/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** fastjson, with null or unparsable text giving null instead of an exception. */
public class JSON {

	public static String toJSONString(Object object) {
		return com.alibaba.fastjson.JSON.toJSONString(object);
	}

	public static JSONObject parseObject(String json) {
		try {
			return com.alibaba.fastjson.JSON.parseObject(json);
		} catch (Exception e) {
			Log.e("JSON", "parseObject: " + e.getMessage());
			return null;
		}
	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			return com.alibaba.fastjson.JSON.parseObject(json, clazz);
		} catch (Exception e) {
			Log.e("JSON", "parseObject: " + e.getMessage());
			return null;
		}
	}

	public static <T> List<T> parseArray(String json, Class<T> clazz) {
		try {
			return com.alibaba.fastjson.JSON.parseArray(json, clazz);
		} catch (Exception e) {
			Log.e("JSON", "parseArray: " + e.getMessage());
			return null;
		}
	}
}
