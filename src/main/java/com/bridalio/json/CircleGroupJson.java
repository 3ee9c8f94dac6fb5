/*
 * Turns a server reply into a list of CircleGroupEntity objects, one per element of
 * result.dataInfo, and stores the paging numbers and any message in static fields. Callers read
 * pageIndex, pageSize, totalRecords and result after getCircleGroupJson returns. Because the
 * fields are static, each call overwrites the values left by the one before.
 */
package com.bridalio.json;

import com.bridalio.entity.CircleGroupEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleGroupJson {
	/**
	 * Holds the server's message when code is not "0", a fixed no-groups message when totalRecords
	 * is 0, and "" after a parse error.
	 */
	public static String result = "";//返回结果
	public static int pageIndex = 0,//当前页数
	                     pageSize = 0,//每页条数
	                     totalRecords = 0;//总条数

	public static List<CircleGroupEntity> getCircleGroupJson(String json){
		List<CircleGroupEntity> lists = new ArrayList<CircleGroupEntity>();
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONObject resultJo = jo.getJSONObject("result");
				// The page numbers are stored before the totalRecords check, so they are updated
				// even when the method then returns null.
				pageIndex = resultJo.getInt("pageIndex"); 
				pageSize = resultJo.getInt("pageSize");
				totalRecords = resultJo.getInt("totalRecords");
				
				// With code "0" and totalRecords 0, the method returns null rather than an empty
				// list, and dataInfo is never read.
				if(totalRecords > 0){
					JSONArray joArray = resultJo.getJSONArray("dataInfo");
					for (int i = 0; i < joArray.length(); i++) {
						JSONObject jObject = joArray.getJSONObject(i);
						CircleGroupEntity circle = new CircleGroupEntity();
						
						circle.setCheckGroup(jObject.getInt("CheckGroup"));//是否已加入过该群组
						circle.setUserName(jObject.getString("UserName"));//创建者姓名
						circle.setUserId(jObject.getString("UserId"));//创建者ID
						circle.setUserType(jObject.getString("UserType"));//创建者用户类型
						circle.setSpeakNum(jObject.getInt("SpeakNum"));//评论总数
						circle.setId(jObject.getString("Id"));//群组ID
						circle.setName(jObject.getString("Name"));//名称
						circle.setSummary(jObject.getString("Summary"));//简介
						circle.setGroupusernum(jObject.getString("Groupusernum"));//参加人数
						circle.setHeadpic(jObject.getString("Headpic"));//图标
						circle.setCreateMan(jObject.getString("CreateMan"));//创建人
						circle.setCreateTime(jObject.getString("CreateTime"));//创建时间
						circle.setDelFlag(jObject.getInt("DelFlag"));
						circle.setAnnouncement(jObject.getString("Announcement"));//公告
						
						lists.add(circle);
					}
				}else{
					lists = null;
					result = "暂无查找的群组";
				}
				
			}else{
				lists = null;
				result = jo.getString("result");
			}
		} catch (JSONException e1) {
			lists = null;
			result = "";
			e1.printStackTrace();
		}
		
		return lists;
	}
}
