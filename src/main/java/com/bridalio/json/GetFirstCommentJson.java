/*
 * Returns the reply's "code" field as a string, or "" if the text cannot be parsed or has no code.
 */
package com.bridalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFirstCommentJson {
	public static String getJson(String json){
		String code = "";
		try {
			JSONObject jo = new JSONObject(json);
			code = jo.getString("code");
		} catch (JSONException e) {
			code = "";
			e.printStackTrace();
		}
		return code;
	}
}
