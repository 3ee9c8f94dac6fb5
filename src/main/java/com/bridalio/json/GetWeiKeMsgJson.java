/*
 * Turns a JSON reply string into a WeikeListEntity holding one WeikeItemEntity per element of
 * result.items, plus the paging fields maxId, pageIndex, totalItems and totalPages. A code of "0"
 * selects the success path; any other code stores the top-level result text as the failure tip
 * instead. Parse errors are printed and the entity is returned as far as it was filled, never
 * null.
 */
package com.bridalio.json;

import com.bridalio.entity.WeikeItemEntity;
import com.bridalio.entity.WeikeListEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeiKeMsgJson{
	public static WeikeListEntity getWeikeListMsg(String result){
		WeikeListEntity weikeListEntity = new WeikeListEntity();
		List<WeikeItemEntity> list = new ArrayList<WeikeItemEntity>();
        try{
        	JSONObject ja = new JSONObject(result);
        	// getString throws if code is absent, which lands in the catch and returns the entity
        	// with nothing set.
        	if(ja.getString("code").equals("0")){
            	JSONObject obj = ja.getJSONObject("result");
            	JSONArray joArray = obj.getJSONArray("items");
            	// Item fields use optString, so a missing key gives an empty string rather than
            	// aborting the item.
            	for(int i = 0;i<joArray.length();i++){	
            		WeikeItemEntity weikeItemEntity = new WeikeItemEntity();
            		weikeItemEntity.setId(joArray.getJSONObject(i).optString("Id"));
            		weikeItemEntity.setTitle(joArray.getJSONObject(i).optString("Title"));
            		weikeItemEntity.setVideoPic(joArray.getJSONObject(i).optString("VideoPic"));
            		weikeItemEntity.setUserName(joArray.getJSONObject(i).optString("UserName"));
            		weikeItemEntity.setSummary(joArray.getJSONObject(i).optString("Summary"));
            		weikeItemEntity.setCreateTime(joArray.getJSONObject(i).optString("CreateTime"));
            		weikeItemEntity.setIsHasTest(joArray.getJSONObject(i).optString("HasTest"));
            		weikeItemEntity.setIsCollected(joArray.getJSONObject(i).optString("IsCollect"));
            		weikeItemEntity.setLecturer(joArray.getJSONObject(i).optString("Lecturer"));
            		weikeItemEntity.setGroupName(joArray.getJSONObject(i).optString("GroupName"));
            		list.add(weikeItemEntity);
            	}
            	
            	// The list is attached only after every item has parsed; a malformed item leaves
            	// the entity without any list.
            	weikeListEntity.setWeikeMsgList(list);
            	weikeListEntity.setMaxId(obj.optString("maxId"));
            	// optInt yields 0 for absent paging fields, e.g. a reply without totalPages
            	// reports 0 pages.
            	weikeListEntity.setPageIndex(obj.optInt("pageIndex"));
            	weikeListEntity.setTotalItems(obj.optInt("totalItems"));
            	weikeListEntity.setTotalPages(obj.optInt("totalPages"));
        	}else{
        		String failureTip = ja.optString("result");
        		weikeListEntity.setFailureTip(failureTip);
        	}
        	
            
        }catch(JSONException e){
        	e.printStackTrace();
        }
		return weikeListEntity;
	}
}
