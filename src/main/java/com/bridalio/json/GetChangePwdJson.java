/*
 * Returns the reply's "result" field as a string, or "" when the text cannot be parsed or lacks
 * that key.
 */
package com.bridalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChangePwdJson {
	public static String getJson(String json){
		String res = "";
		try {
			JSONObject jo = new JSONObject(json);
			res = jo.getString("result");
			
		} catch (JSONException e) {
			res = "";
			e.printStackTrace();
		}
		return res;
	}
}
