/*
 * Parses a reply whose result is an array of province objects into ProvinceEntity instances, with
 * Name going to setProvinceName.
 */
package com.bridalio.json;

import com.bridalio.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProvinceJson {
	public static String result = "";
	public static List<ProvinceEntity> getJson(String json){
		List<ProvinceEntity> provinceLists = new ArrayList<ProvinceEntity>();
		
		// Testing "" first still handles null input, because "".equals(null) is false and the null
		// test then returns the empty list.
		if("".equals(json) || json == null){
			return provinceLists;
		}
		
		
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONArray joArray = jo.getJSONArray("result");
				// An empty result array with code "0" gives an empty list.
				for(int i = 0;i < joArray.length();i++){			
					ProvinceEntity provinceEntity = new ProvinceEntity();
					provinceEntity.setId(joArray.getJSONObject(i).getString("Id"));
					provinceEntity.setCode(joArray.getJSONObject(i).getString("Code"));
					provinceEntity.setFullName(joArray.getJSONObject(i).getString("Fullname"));
					provinceEntity.setParentCode(joArray.getJSONObject(i).getString("Parentcode"));
					provinceEntity.setProvinceName(joArray.getJSONObject(i).getString("Name"));
					provinceEntity.setUrl(joArray.getJSONObject(i).getString("Url"));
					
					provinceLists.add(provinceEntity);
				}
			}else{
				// A non-"0" code gives null and sets result to "wrong"; a parse error gives null
				// and leaves result alone.
				result = "wrong";
				provinceLists = null;
			}
			
		} catch (JSONException e) {
			provinceLists = null;
			e.printStackTrace();
		}
		return provinceLists;
	
	}
}
