/*
 * Converts server JSON replies into lists of subject, knowledge and knowledge-point entities, each
 * wrapped in a map that callers read by key. All three methods follow the same steps: skip parsing
 * for null or empty text, parse the envelope, accept the payload only when its "code" string is
 * "0", and map each element's "Id" and "Name" into a new entity. The "success" key always holds a
 * list, possibly empty, while "failure" is present only when parsing finished without a
 * JSONException.
 */
package com.bridalio.json;

import com.bridalio.entity.KnowledgeEntity;
import com.bridalio.entity.KnowledgePointEntity;
import com.bridalio.entity.SubjectEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据解析类
 * 
 */
public class GetSubAndKnowledgeJson {

	/**
	 * Example: {"code":"0","result":[{"Id":"3","Name":"Math"}]} yields one SubjectEntity in
	 * "success" and an empty "failure" string; a non-"0" code leaves "success" empty and copies
	 * the server's "result" text into "failure".
	 */
	public static  Map <String,Object> getSubjectJson(String result) {
		Map <String,Object> maps = new HashMap<String,Object>();
		List <SubjectEntity> list=new ArrayList<SubjectEntity>();
		if(result!=null&&!"".equals(result)){
			try {
				String failureTip="";
				JSONObject ja=new JSONObject(result);
				// A missing "code" throws JSONException here, so the caller gets only "success"
				// with an empty list.
				if(ja.getString("code").equals("0")){
					
					JSONArray joArray = ja.getJSONArray("result");  
					for (int i = 0; i < joArray.length(); i++) {
						SubjectEntity subjectEntity = new SubjectEntity();
						// optString yields an empty string when "Id" or "Name" is absent, so such
						// elements still become entities.
						subjectEntity.setSubjectId(joArray.getJSONObject(i).optString("Id"));
						subjectEntity.setSubjectName(joArray.getJSONObject(i).optString("Name"));
						list.add(subjectEntity);
					}
				}else{
					failureTip=ja.optString("result");
				}
				maps.put("success", list);
				maps.put("failure", failureTip);
			} catch (JSONException e) {
				    // Entities added before the failing element stay in the returned list.
				    maps.put("success", list);
				    e.printStackTrace();
			}
			
		}else{
			maps.put("success", list);
		}
		return maps;
	}
	/**
	 * Same envelope handling as getSubjectJson, but each element becomes a KnowledgeEntity.
	 */
	public static Map <String,Object>  getKnowledgeJson(String result) {
		Map <String,Object> maps = new HashMap<String,Object>();
		List <KnowledgeEntity> list=new ArrayList<KnowledgeEntity>();
		if(result!=null&&!"".equals(result)){
			try {
				String failureTip="";
				JSONObject ja=new JSONObject(result);
				if(ja.getString("code").equals("0")){
					
					JSONArray joArray = ja.getJSONArray("result");  
					for (int i = 0; i < joArray.length(); i++) {
						KnowledgeEntity knowledgeEntity = new KnowledgeEntity();
						knowledgeEntity.setKnowledgeId(joArray.getJSONObject(i).optString("Id"));
						knowledgeEntity.setKnowledgeName(joArray.getJSONObject(i).optString("Name"));
						list.add(knowledgeEntity);
					}
				}else{
					failureTip=ja.optString("result");
				}
				maps.put("success", list);
				maps.put("failure", failureTip);
			} catch (JSONException e) {
				    maps.put("success", list);
				    e.printStackTrace();
			}
			
		}else{
			maps.put("success", list);
		}
		return maps;
	}
	/**
	 * Same envelope handling again, producing KnowledgePointEntity objects.
	 */
	public static Map <String,Object> getKnowledgePointJson(String result){
		Map <String,Object> maps = new HashMap<String,Object>();
		List <KnowledgePointEntity> list=new ArrayList<KnowledgePointEntity>();
		if(result!=null&&!"".equals(result)){
			try {
				String failureTip="";
				JSONObject ja=new JSONObject(result);
				if(ja.getString("code").equals("0")){
					
					JSONArray joArray = ja.getJSONArray("result");  
					for (int i = 0; i < joArray.length(); i++) {
						KnowledgePointEntity knowledgePointEntity = new KnowledgePointEntity();
						knowledgePointEntity.setKnowledgePointId(joArray.getJSONObject(i).optString("Id"));
						knowledgePointEntity.setKnowledgePointName(joArray.getJSONObject(i).optString("Name"));
						list.add(knowledgePointEntity);
					}
				}else{
					failureTip=ja.optString("result");
				}
				maps.put("success", list);
				maps.put("failure", failureTip);
			} catch (JSONException e) {
				    maps.put("success", list);
				    e.printStackTrace();
			}
			
		}else{
			maps.put("success", list);
		}
		return maps;
	}
}
