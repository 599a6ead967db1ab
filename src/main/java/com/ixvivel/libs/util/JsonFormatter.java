/*
 * Pretty-prints JSON text for the xlog logger with four-space indentation, picking the object or
 * array parser by the first non-blank character; blank input yields "null", other input yields an
 * error message followed by the input.
 */
package com.ixvivel.libs.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFormatter implements com.elvishew.xlog.formatter.message.json.JsonFormatter {

	@Override
	public String format(String json) {
		if (json == null || json.trim().length() == 0)
			return "null";
		json = json.trim();
		try {
			if (json.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(json);
				return jsonObject.toString(4);
			}
			if (json.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(json);
				return jsonArray.toString(4);
			}
			return "Json格式错误" + json;
		} catch (Exception e) {
			return "格式化Json出错" + json;
		}
	}

}
