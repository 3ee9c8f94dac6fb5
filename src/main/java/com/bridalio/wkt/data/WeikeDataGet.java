/*
 * Fetches filter data for a user by GET, blocking the calling thread: joined circle groups,
 * subjects, knowledge items and knowledge points. Each method adds the user id and validate code
 * to a server URL and passes the body to the matching JSON parser. Only the circle-group call
 * handles a failed request itself; the others hand a null body straight to their parser.
 */
package com.bridalio.wkt.data;

import com.bridalio.entity.CircleGroupEntity;
import com.bridalio.json.CircleGroupJson;
import com.bridalio.json.GetSubAndKnowledgeJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.url.ServerUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blocking fetch + parse of the filter data (call from worker threads).
 */
public class WeikeDataGet {

	/** Groups the user has joined; never null (empty on failure). */
	public static List<CircleGroupEntity> getWeikeCircleGroupData(String userId, String validateCode) {
		String json = GetXML.doGet(ServerUrl.GET_ADDED_CIRCLEGROUP + "userId=" + userId
				+ "&validateCode=" + validateCode, "utf-8");
		List<CircleGroupEntity> list = null;
		if (json != null && !"".equals(json)) {
			list = CircleGroupJson.getCircleGroupJson(json);
		}
		// Empty when the request failed, the body was empty, or the parser returned null.
		return list != null ? list : new ArrayList<CircleGroupEntity>();
	}

	/** "success" -> List&lt;SubjectEntity&gt;, "failure" -> server text. */
	public static Map<String, Object> getWeikeSubject(String userId, String validateCode) {
		// Each URL constant is joined differently: "userId=" directly, "?userId=", or an id
		// followed by "&userId=". Each constant must therefore end with what its query needs, e.g.
		// the knowledge ones with a parameter name and "=".
		String json = GetXML.doGet(ServerUrl.GET_ALL_SUBJECT + "?userId=" + userId
				+ "&validateCode=" + validateCode, "utf-8");
		return GetSubAndKnowledgeJson.getSubjectJson(json);
	}

	/** "success" -> List&lt;KnowledgeEntity&gt; of the subject. */
	public static Map<String, Object> getWeikeKnowledgeBySubjectId(String userId, String validateCode,
			String subjectId) {
		String json = GetXML.doGet(ServerUrl.GET_ALL_KNOWLEDGE + subjectId + "&userId=" + userId
				+ "&validateCode=" + validateCode, "utf-8");
		return GetSubAndKnowledgeJson.getKnowledgeJson(json);
	}

	/** "success" -> List&lt;KnowledgePointEntity&gt; of the knowledge item. */
	public static Map<String, Object> getWeikeKnowledgePointByKnowledgeId(String userId, String validateCode,
			String knowledgeId) {
		String json = GetXML.doGet(ServerUrl.GET_ALL_KNOWLEDGEPOINT + knowledgeId + "&userId=" + userId
				+ "&validateCode=" + validateCode, "utf-8");
		return GetSubAndKnowledgeJson.getKnowledgePointJson(json);
	}
}
