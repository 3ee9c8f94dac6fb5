/*
 * Turns a video detail reply into a VideoDetailEntity holding playback URLs at three qualities,
 * descriptive text, teacher details and a score flag.
 */
package com.bridalio.json;

import com.bridalio.entity.VideoDetailEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc   取得视频详细信息
 *
 */
public class GetVideoDetailJson {
	
	/**
	 * Returns a filled entity for code "0", an entity with only failureTip for any other code, and
	 * null when the text does not parse or lacks "code" or, on success, the "result" object;
	 * absent fields become empty strings, and a missing "IsScore" becomes 0.
	 */
	public static VideoDetailEntity getVideoDetailByVideoId(String result) {
		VideoDetailEntity vde = null;
		try {
			JSONObject ja = new JSONObject(result);
			if (ja.getString("code").equals("0")) {
				vde = new VideoDetailEntity();
				JSONObject obj = ja.getJSONObject("result");
				vde.setLowUrl(obj.optString("lowUrl"));
				vde.setMiddleUrl(obj.optString("middleUrl"));
				vde.setHighUrl(obj.optString("highUrl"));
				vde.setVideoPicUrl(obj.optString("picUrl"));
				vde.setVideoTitle(obj.optString("videoTitle"));
				vde.setVideoIntro(obj.optString("videoIntro"));
				vde.setGradeName(obj.optString("gradeName"));
				vde.setSubjectName(obj.optString("subjectName"));
				vde.setKnowledgePointName(obj.optString("knowledgePointName"));
				vde.setCourseDownUrl(obj.optString("courseDownUrl"));
				vde.setTeacherIntrol(obj.optString("teacherIntrol"));
				vde.setTeacherName(obj.optString("teacherName"));
				vde.setTeacherHeadPic(obj.optString("teacherHeadPic"));
				vde.setCourseTime(obj.optString("courseTime"));
				vde.setIsScore(obj.optInt("IsScore"));
				
			} else {
				vde = new VideoDetailEntity();
				String failureTip=ja.optString("result");
				vde.setFailureTip(failureTip);
			}
		} catch (JSONException e) {
			vde = null;
			e.printStackTrace();
		}
		return vde;
	}
	
}
