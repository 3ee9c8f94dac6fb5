/*
 * Converts a reply whose result is an array of interest objects into InterestEntity instances,
 * keeping each Id and Name.
 */
package com.bridalio.json;

import com.bridalio.entity.InterestEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInterestJson {
	public static String result = "";
	public static List<InterestEntity> getJson(String json){
		List<InterestEntity> interestLists = new ArrayList<InterestEntity>();
		
		// Empty or null input yields an empty list. A non-"0" code yields null with result
		// "wrong", and a JSONException yields null and leaves result as it was.
		if(json == null || "".equals(json)){
			return interestLists;
		}
		
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONArray joArray = jo.getJSONArray("result");
				// An empty result array gives an empty list, the same as empty input.
				for(int i = 0;i < joArray.length();i++){			
					InterestEntity interestEntity = new InterestEntity();
					interestEntity.setId(joArray.getJSONObject(i).getString("Id"));
					interestEntity.setName(joArray.getJSONObject(i).getString("Name"));
					
					interestLists.add(interestEntity);
				}
			}else{
				result = "wrong";
				interestLists = null;
			}
			
		} catch (JSONException e) {
			interestLists = null;
			e.printStackTrace();
		}
		return interestLists;
	
	}
}
