/*
 * Returns the reply's code, or "" on any parse error, and stores its result text in the static
 * result field for callers.
 */
package com.bridalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupJson{
	public static String result = "";
	public static String getJoinGroupJson(String str){
		String str_code = "";
		try{
			JSONObject ja = new JSONObject(str);
			str_code = ja.getString("code");
			result = ja.getString("result");
		}catch(JSONException e){
			str_code = "";
			e.printStackTrace();
		}
		return str_code;
	}
	
}
