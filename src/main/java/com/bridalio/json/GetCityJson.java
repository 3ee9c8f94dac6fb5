/*
 * Parses a reply whose result is an array of city objects into CityEntity instances, and sets the
 * static result to "wrong" when code is not "0".
 */
package com.bridalio.json;

import com.bridalio.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityJson {
	public static String result = "";
	public static List<CityEntity> getJson(String json){
		List<CityEntity> cityLists = new ArrayList<CityEntity>();
		
		try {
			// Null or empty input returns an empty list, while a bad code or a parse error returns
			// null, so callers can tell missing input from a failed reply.
			if(json == null || "".equals(json)){
				return cityLists;
			}
			
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONArray joArray = jo.getJSONArray("result");
				for(int i = 0;i < joArray.length();i++){			
					CityEntity cityEntity = new CityEntity();
					// Each getJSONObject(i) call returns the same element, so repeating it for
					// every field reads a single object.
					cityEntity.setId(joArray.getJSONObject(i).getString("Id"));
					cityEntity.setCode(joArray.getJSONObject(i).getString("Code"));
					cityEntity.setFullName(joArray.getJSONObject(i).getString("Fullname"));
					cityEntity.setParentCode(joArray.getJSONObject(i).getString("Parentcode"));
					cityEntity.setCityName(joArray.getJSONObject(i).getString("Name"));
					cityEntity.setUrl(joArray.getJSONObject(i).getString("Url"));
					
					cityLists.add(cityEntity);
				}
			}else{
				cityLists = null;
				result = "wrong";
			}
			
		} catch (JSONException e) {
			cityLists = null;
			e.printStackTrace();
		}
		return cityLists;
	
	}
}
