/*
 * Reads a registration reply and returns its code. The result text is kept in static res, and when
 * code is "0" it is also saved as userID, both statically and in the "usersInfo" preferences.
 */
package com.bridalio.json;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegisterJson {	
	public static String userID = "",
			             res = "";
	
	public static String getJson(String json,Activity context){		
		SharedPreferences usersInfo = context.getSharedPreferences("usersInfo",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = usersInfo.edit();	
		
		String code = "";		
		try {
			JSONObject jo = new JSONObject(json);
			code = jo.getString("code");
			// result is read before the code check, so a reply without it throws, and "" is
			// returned even though code was present.
			res = jo.getString("result");
			if(code.equals("0")){
				userID = jo.getString("result");	
				editor.putString("userID",userID);
				editor.commit();
			}
			
		} catch (JSONException e) {
			code = "";
			e.printStackTrace();
		}
		return code;
	}
}
