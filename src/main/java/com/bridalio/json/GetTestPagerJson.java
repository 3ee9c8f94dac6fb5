/*
 * Parses paged test-paper listings, the questions of one test paper, and the wrong-answer book
 * from server JSON. Each method checks that the envelope's "code" is "0", reads a "result" object,
 * and maps its arrays into entity lists; the question parsers share one mapping in which every
 * question becomes a VideoListItemEntity holding its own knowledge, wrong-answer statistics, paper
 * id and difficulty plus a list of VideoTestItemEntity answer options. Every method returns null
 * on a JSONException and an entity carrying only a failure tip when the code is not "0".
 */
package com.bridalio.json;

import com.bridalio.entity.TestPagerEntity;
import com.bridalio.entity.TestPagerListEntity;
import com.bridalio.entity.TestPagerListItemEntity;
import com.bridalio.entity.VideoListEntity;
import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTestPagerJson {
	/**
	 * Here "result" is an object with paging fields and an "items" array, not a bare array; for
	 * example {"pageIndex":1,"pageSize":10,"totalItems":23,"items":[...]} gives pageIndex 1,
	 * pageSize 10 and totalItems 23 plus one list entry per element of items.
	 */
	public static TestPagerListEntity getTestPagerListJson(String result) {
		TestPagerListEntity vle = new TestPagerListEntity();
		List<TestPagerListItemEntity> list = new ArrayList<TestPagerListItemEntity>();
		try {
			JSONObject ja = new JSONObject(result);

			if (ja.getString("code").equals("0")) {
				// getJSONObject throws if "result" is missing or not an object, making the method
				// return null.
				JSONObject obj = ja.getJSONObject("result");
				vle.setPageIndex(obj.optInt("pageIndex"));
				vle.setPageSize(obj.optInt("pageSize"));
				vle.setTotalItems(obj.optInt("totalItems"));
				// "items" is required here, unlike the optional question arrays in the methods
				// below.
				JSONArray joArray = obj.getJSONArray("items");
				for (int i = 0; i < joArray.length(); i++) {
					TestPagerListItemEntity item = new TestPagerListItemEntity();
					item.setId(joArray.getJSONObject(i).optString("Id"));
					// QuestionCnt is kept as text, and optString turns a numeric value into its
					// string form.
					item.setQuestionCount(joArray.getJSONObject(i).optString("QuestionCnt"));
					item.setTitle(joArray.getJSONObject(i).optString("Title"));
					list.add(item);
				}
				vle.setItemList(list);
			} else {
				String failureTip = ja.optString("result");
				vle.setFailureTip(failureTip);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			vle = null;
		}
		return vle;
	}

	/**
	 * Builds one test paper: its id, title and question count come from the "result" object, and
	 * each element of "Questions" becomes a question with answer options.
	 */
	public static TestPagerEntity getTestPagerQuestionsById(String result) {
		TestPagerEntity testPagerEntity = new TestPagerEntity();
		List<VideoListItemEntity> list = new ArrayList<VideoListItemEntity>();
		try {
			JSONObject ja = new JSONObject(result);

			if (ja.getString("code").equals("0")) {
				JSONObject obj = ja.getJSONObject("result");
				testPagerEntity.setId(obj.optString("Id"));
				testPagerEntity.setTitle(obj.optString("Title"));
				testPagerEntity.setQuestionCnt(obj.optString("QuestionCnt"));

				// optJSONArray returns null for a missing or non-array "Questions", so a paper
				// without questions still yields an entity with an empty list rather than null.
				JSONArray quesArray = obj.optJSONArray("Questions");
				if (quesArray != null && quesArray.length() > 0) {
					for (int a = 0; a < quesArray.length(); a++) {
						VideoListItemEntity videoListEntity = new VideoListItemEntity();

						// Unlike getVideoTestJson, these statistics are per question because each
						// element carries its own copies.
						videoListEntity.setKnowledge(quesArray.getJSONObject(a).optString("Knowledge"));
						videoListEntity.setKnowledgePoint(quesArray.getJSONObject(a).optString("KnowledgePoint"));
						videoListEntity.setMaxWrongList(quesArray.getJSONObject(a).optString("MaxWrongList"));
						videoListEntity.setWrongTimes(quesArray.getJSONObject(a).optInt("WrongTimes"));
						videoListEntity.setWrongPersonCnt(quesArray.getJSONObject(a).optInt("WrongPersonCnt"));

						List<VideoTestItemEntity> itemList = new ArrayList<VideoTestItemEntity>();

						videoListEntity.setId(quesArray.getJSONObject(a).optString("Id"));
						videoListEntity.setQuestion(quesArray.getJSONObject(a).optString("Question"));
						videoListEntity.setQuestionremarks(quesArray.getJSONObject(a).optString("Questionremarks"));
						videoListEntity.setDelFlag(quesArray.getJSONObject(a).optInt("DelFlag"));
						videoListEntity.setQuestiontype(quesArray.getJSONObject(a).optInt("Questiontype"));
						videoListEntity.setCreateMan(quesArray.getJSONObject(a).optString("CreateMan"));
						videoListEntity.setCreateTime(quesArray.getJSONObject(a).optString("CreateTime"));

						// The server keys "TestPaperId" and "Difficulty" fill the pager id and
						// level fields.
						videoListEntity.setTestPagerId(quesArray.getJSONObject(a).optString("TestPaperId"));
						videoListEntity.setTestPagerLevel(quesArray.getJSONObject(a).optString("Difficulty"));

						// Here the answer array key is "AnswersList"; getJSONArray throws when it
						// is absent, so one question without answers makes the whole method return
						// null.
						JSONArray anwArray = quesArray.getJSONObject(a).getJSONArray("AnswersList");
						if (anwArray != null) {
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
						videoListEntity.setVideoAnswersList(itemList);
						list.add(videoListEntity);
					}
				}
				// Called with the list even when no questions were parsed, so the success path
				// always hands over a list, possibly empty.
				testPagerEntity.setTestPagerList(list);
			} else {
				String failureTip = ja.optString("result");
				testPagerEntity.setFailedTip(failureTip);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			testPagerEntity = null;
		}
		return testPagerEntity;
	}

	// 错题集
	public static VideoListEntity getWrongBookListJson(String result) {
		// Left unassigned at declaration; both branches of the code check create the entity and
		// the catch sets null, so every path assigns it before the return.
		VideoListEntity vle;
		List<VideoListItemEntity> list = new ArrayList<VideoListItemEntity>();
		try {
			JSONObject ja = new JSONObject(result);

			if (ja.getString("code").equals("0")) {
				vle = new VideoListEntity();

				JSONObject obj = ja.getJSONObject("result");
				// totalItems becomes the question count and "id" becomes maxId, both 0 when absent
				// since optInt defaults to 0.
				vle.setQuestionCount(obj.optInt("totalItems"));
				vle.setMaxId(obj.optInt("id"));

				// Items are optional: a missing or empty array leaves the question list empty.
				JSONArray quesArray = obj.optJSONArray("items");
				if (quesArray != null && quesArray.length() > 0) {
					for (int a = 0; a < quesArray.length(); a++) {
						VideoListItemEntity videoListEntity = new VideoListItemEntity();

						videoListEntity.setKnowledge(quesArray.getJSONObject(a).optString("Knowledge"));
						videoListEntity.setKnowledgePoint(quesArray.getJSONObject(a).optString("KnowledgePoint"));
						videoListEntity.setMaxWrongList(quesArray.getJSONObject(a).optString("MaxWrongList"));
						videoListEntity.setWrongTimes(quesArray.getJSONObject(a).optInt("WrongTimes"));
						videoListEntity.setWrongPersonCnt(quesArray.getJSONObject(a).optInt("WrongPersonCnt"));

						List<VideoTestItemEntity> itemList = new ArrayList<VideoTestItemEntity>();

						videoListEntity.setId(quesArray.getJSONObject(a).optString("Id"));
						videoListEntity.setQuestion(quesArray.getJSONObject(a).optString("Question"));
						videoListEntity.setQuestionremarks(quesArray.getJSONObject(a).optString("Questionremarks"));
						videoListEntity.setDelFlag(quesArray.getJSONObject(a).optInt("DelFlag"));
						videoListEntity.setQuestiontype(quesArray.getJSONObject(a).optInt("Questiontype"));
						videoListEntity.setCreateMan(quesArray.getJSONObject(a).optString("CreateMan"));
						videoListEntity.setCreateTime(quesArray.getJSONObject(a).optString("CreateTime"));

						videoListEntity.setTestPagerId(quesArray.getJSONObject(a).optString("TestPaperId"));
						videoListEntity.setTestPagerLevel(quesArray.getJSONObject(a).optString("Difficulty"));

						// The same required "AnswersList" rule applies: a missing array sends the
						// whole reply to the catch.
						JSONArray anwArray = quesArray.getJSONObject(a).getJSONArray("AnswersList");
						if (anwArray != null) {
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
						videoListEntity.setVideoAnswersList(itemList);
						list.add(videoListEntity);
					}
				}
				vle.setQuestionList(list);
			} else {
				vle = new VideoListEntity();
				String failureTip = ja.optString("result");
				vle.setFailureTip(failureTip);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			vle = null;
		}
		return vle;
	}

}
