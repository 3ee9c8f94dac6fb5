/*
 * Parses a paged reply into WeikeItemEntity objects, one per result.dataInfo element, and keeps
 * the paging numbers and error message in static fields shared by all calls. Read those fields
 * after getCollectionJson returns.
 */
package com.bridalio.json;

import com.bridalio.entity.WeikeItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionJson {
	public static String result = "";
	public static int pageIndex = 0,
			             pageSize = 0,
			             totalRecords = 0;

	public static List<WeikeItemEntity> getCollectionJson(String json) {
		List<WeikeItemEntity> lists = new ArrayList<WeikeItemEntity>();
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if (code.equals("0")) {
				JSONObject recolrdOJ = jo.getJSONObject("result");
				pageIndex = recolrdOJ.getInt("pageIndex");
				pageSize = recolrdOJ.getInt("pageSize");
				totalRecords = recolrdOJ.getInt("totalRecords");

				// dataInfo is read whatever totalRecords says. An empty array gives an empty list,
				// and a missing array throws and gives null.
				JSONArray dataInfoList = recolrdOJ.getJSONArray("dataInfo");
				for (int i = 0; i < dataInfoList.length(); i++) {
					JSONObject dataInfo = dataInfoList.getJSONObject(i);
					WeikeItemEntity vedio = new WeikeItemEntity();
					vedio.setUserName(dataInfo.getString("UserName"));//来源
					vedio.setCategoryId(dataInfo.getInt("CategoryId"));//分类id
					vedio.setDisplayFlag(dataInfo.getInt("DisplayFlag"));//是否显示
					vedio.setId(dataInfo.getString("Id"));
					vedio.setScore(dataInfo.getString("Score"));
					vedio.setVideoPic(dataInfo.getString("VideoPic"));
					vedio.setSummary(dataInfo.getString("Summary"));
					vedio.setTitle(dataInfo.getString("Title"));
					vedio.setCreateTime(dataInfo.getString("CreateTime"));
					vedio.setLecturer(dataInfo.getString("Lecturer"));
					
					lists.add(vedio);
				}
			} else {
				lists = null;
				result = jo.getString("result");
			}
		} catch (JSONException e) {
			lists = null;
			e.printStackTrace();
		}

		return lists;
	}
}
