/*
 * Returns the reply's code, or null on any parse error, and stores the reply's result text in the
 * static result field.
 */
package com.bridalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveCollectionJson{
	public static String result = "";
	public static String getRemoveCollectionJson(String str) {
		String str_code = null;
		try {
			JSONObject ja = new JSONObject(str);
			str_code = ja.getString("code");
			result = ja.getString("result");
		} catch (JSONException e) {
			str_code = null;
			e.printStackTrace();
		}
		return str_code;
	}
}
