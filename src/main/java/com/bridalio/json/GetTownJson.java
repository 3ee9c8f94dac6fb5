/*
 * Parses a town list reply into TownEntity objects, reporting errors through the return value and
 * the shared static result field.
 */
package com.bridalio.json;

import com.bridalio.entity.TownEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据解析类
 * 
 */
public class GetTownJson {

	/**
	 * Set to "wrong" when the server code is not "0" and never reset by getJson, so it keeps that
	 * value across later calls.
	 */
	public static String result="";
	/**
	 * Returns an empty list for null or empty text, null for a non-"0" code or any parse error,
	 * and otherwise one entity per element; getString makes every field required, so one element
	 * lacking "Url" discards the whole list.
	 */
	public static List <TownEntity> getJson(String str) {
		List <TownEntity> townLists=new ArrayList<TownEntity>();
		if(str!=null&&!"".equals(str)){
			try {
				JSONObject ja=new JSONObject(str);
				if(ja.getString("code").equals("0")){
					
					JSONArray joArray = ja.getJSONArray("result");  
					for (int i = 0; i < joArray.length(); i++) {
						TownEntity townEntity = new TownEntity();
						townEntity.setId(joArray.getJSONObject(i).getString("Id"));
						townEntity.setCode(joArray.getJSONObject(i).getString("Code"));
						townEntity.setFullName(joArray.getJSONObject(i).getString("Fullname"));
						townEntity.setParentCode(joArray.getJSONObject(i).getString("Parentcode"));
						townEntity.setTownName(joArray.getJSONObject(i).getString("Name"));
						townEntity.setUrl(joArray.getJSONObject(i).getString("Url"));
						townLists.add(townEntity);
					}
				}else{
					result="wrong";
					townLists=null;
				}
			} catch (JSONException e) {
				    townLists=null;
				    e.printStackTrace();
			}
		}
		return townLists;
	}
	
}
