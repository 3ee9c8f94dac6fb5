/*
 * Parses a reply whose result is an array of grade objects into GradeEntity instances, each
 * holding an Id and a Name.
 */
package com.bridalio.json;

import com.bridalio.entity.GradeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGradeJson {
	public static String result = "";
	public static List<GradeEntity> getJson(String json){
		List<GradeEntity> gradeLists = new ArrayList<GradeEntity>();
		
		// Null or empty input returns an empty list without touching result. A code other than "0"
		// sets result to "wrong" and returns null, and a parse error also returns null.
		if(json == null || "".equals(json)){
			return gradeLists;
		}
		
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONArray joArray = jo.getJSONArray("result");
				for(int i = 0;i < joArray.length();i++){			
					GradeEntity gradeEntity = new GradeEntity();
					gradeEntity.setId(joArray.getJSONObject(i).getString("Id"));
					gradeEntity.setGradeName(joArray.getJSONObject(i).getString("Name"));
					
					gradeLists.add(gradeEntity);
				}
			}else{
				result = "wrong";
				gradeLists = null;
			}
			
		} catch (JSONException e) {
			gradeLists = null;
			e.printStackTrace();
		}
		return gradeLists;
	
	}
}
