/*
 * Reads Id, VersionCode, VersionSummary and VersionUrl from a reply with code "0" into a
 * VersionEntity. Any other code, or a missing or malformed field, yields null instead of a partial
 * entity.
 */
package com.bridalio.json;

import com.bridalio.entity.VersionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionJson{
	public static VersionEntity getVersionJson(String str){
		VersionEntity message = new VersionEntity();
		try{
			JSONObject ja = new JSONObject(str);
			if(ja.getString("code").equals("0")){
				JSONObject object = ja.getJSONObject("result");
				message.setId(object.getString("Id"));
				message.setVersionCode(object.getString("VersionCode"));
				message.setVersionSummary(object.getString("VersionSummary"));
				message.setVersionUrl(object.getString("VersionUrl"));
			}else{
				message = null;
			}
		}catch(JSONException e){
			message = null;
			e.printStackTrace();
		}
		return message;
	}
}
