/*
 * Parses a reply whose result is an array of school objects into SchoolEntity instances carrying
 * Id, Url, Name and AreaCode.
 */
package com.bridalio.json;

import com.bridalio.entity.SchoolEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchoolJson {
	public static String result = "";
	public static List<SchoolEntity> getJson(String json){
		List<SchoolEntity> schoolLists = new ArrayList<SchoolEntity>();
		
		// Null or empty input returns an empty list. A code other than "0" sets result to "wrong"
		// and returns null, and a parse error returns null.
		if(json == null || "".equals(json)){
			return schoolLists;
		}
		
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONArray joArray = jo.getJSONArray("result");
				for(int i = 0;i < joArray.length();i++){			
					SchoolEntity schoolEntity = new SchoolEntity();
					schoolEntity.setId(joArray.getJSONObject(i).getString("Id"));
					schoolEntity.setUrl(joArray.getJSONObject(i).getString("Url"));
					schoolEntity.setName(joArray.getJSONObject(i).getString("Name"));
					// Each object needs all four keys; one missing key discards every school
					// parsed so far and returns null.
					schoolEntity.setAreaCode(joArray.getJSONObject(i).getString("AreaCode"));
					
					schoolLists.add(schoolEntity);
				}
			}else{
				result = "wrong";
				schoolLists = null;
			}
			
		} catch (JSONException e) {
			schoolLists = null;
			e.printStackTrace();
		}
		return schoolLists;
	
	}
}
