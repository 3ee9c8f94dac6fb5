/*
 * Parses server replies about video quizzes and answer submissions. getVideoTestJson builds a
 * VideoListEntity whose top-level statistics come from the envelope itself and whose question list
 * nests each question's answer options; the two string methods reduce submit and collect replies
 * to a message for display. A reply counts as successful only when its "code" string equals "0".
 */
package com.bridalio.json;

import com.bridalio.entity.VideoListEntity;
import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据解析类
 * 
 */
public class GetTestJson {

	/**
	 * Returns null if the text does not parse or a required key ("code", "result", or any
	 * question's "VideoAnswersList") is missing, an entity carrying only failureTip when code is
	 * not "0", and otherwise a fully filled entity.
	 */
	public static VideoListEntity getVideoTestJson(String result) {
		VideoListEntity vle =new VideoListEntity();
		List<VideoListItemEntity> list = new ArrayList<VideoListItemEntity>();
		try {
			JSONObject ja=new JSONObject(result);
			
			if(ja.getString("code").equals("0")){
				// Knowledge, point and wrong-answer statistics are read from the envelope beside
				// "result", not from each question.
				vle.setKnowledge(ja.optString("Knowledge"));
				vle.setKnowledgePoint(ja.optString("KnowledgePoint"));
				vle.setMaxWrongList(ja.optString("MaxWrongList"));
				vle.setWrongTimes(ja.optInt("WrongTimes"));
				vle.setWrongPersonCnt(ja.optInt("WrongPersonCnt"));
				
				JSONArray joArray = ja.getJSONArray("result");  
				for (int i = 0; i < joArray.length(); i++) {
					VideoListItemEntity vlie =new VideoListItemEntity();
					List<VideoTestItemEntity> itemList = new ArrayList<VideoTestItemEntity>();
					
					vlie.setId(joArray.getJSONObject(i).optString("Id"));
					vlie.setQuestion(joArray.getJSONObject(i).optString("Question"));
					vlie.setQuestionremarks(joArray.getJSONObject(i).optString("Questionremarks"));
					vlie.setDelFlag(joArray.getJSONObject(i).optInt("DelFlag"));
					vlie.setVideoId(joArray.getJSONObject(i).optString("VideoId"));
					vlie.setQuestiontype(joArray.getJSONObject(i).optInt("Questiontype"));
					vlie.setCreateMan(joArray.getJSONObject(i).optString("CreateMan"));
					vlie.setCreateTime(joArray.getJSONObject(i).optString("CreateTime"));
					
					// getJSONArray throws when this key is absent, which discards the whole result
					// through the catch below.
					JSONArray anwArray = joArray.getJSONObject(i).getJSONArray("VideoAnswersList");
					if(anwArray!=null){
						for (int j = 0; j < anwArray.length(); j++) {
							VideoTestItemEntity vti = new VideoTestItemEntity();
							vti.setId(anwArray.getJSONObject(j).optString("Id"));
							vti.setQuestionId(anwArray.getJSONObject(j).optString("QuestionId"));
							vti.setAnswer(anwArray.getJSONObject(j).optString("Answer"));
							vti.setIscorrect(anwArray.getJSONObject(j).optInt("Iscorrect"));
							vti.setCreateManId(anwArray.getJSONObject(j).optString("CreateMan"));
							vti.setCreateTime(anwArray.getJSONObject(j).optString("CreateTime"));
							vti.setDelFlag(anwArray.getJSONObject(j).optInt("DelFlag"));
							vti.setChoseTimes(anwArray.getJSONObject(j).optInt("ChoseTimes"));
							itemList.add(vti);
						}
					}
					vlie.setVideoAnswersList(itemList);
					list.add(vlie);
				}
				// The question list is set only on the success path; a failure reply leaves it
				// unset.
				vle.setQuestionList(list);
			}else{
				String failureTip=ja.optString("result");
				vle.setFailureTip(failureTip);
			}

		} catch (JSONException e) {
			    e.printStackTrace();
			    vle=null;
		}
		return vle;
	}

	/**
	 * Maps code "0" to a fixed submit-succeeded message and any other code to a submit-failed
	 * message; an unparseable reply or missing code yields an empty string.
	 */
	public static String getSubmitPagerResultJson(String result) {
		String tip = "";
		try {
			JSONObject ja = new JSONObject(result);
			if (ja.getString("code").equals("0")) {
				tip = "交卷成功！";
			} else {
				tip = "交卷失败！";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tip;
	}
	
	/**
	 * Returns the server's "result" text whatever the code is, or an empty string when the key is
	 * missing or the reply cannot be parsed.
	 */
	public static String getCollectResultJson(String result) {
		String tip = "";
		try {
			JSONObject ja = new JSONObject(result);
			if (ja.getString("code").equals("0")) {
				tip = ja.optString("result");
			} else {
				tip = ja.optString("result");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tip;
	}
}
