/*
 * Builds the server endpoint addresses as string constants from a base address, which can be
 * overridden through the system property wkt.base. Service paths end in a slash. Endpoint
 * constants add an action name ending either in "?", for a query string the caller appends, or in
 * a parameter such as "id=", whose value the caller appends. The fields are static and not final,
 * and they are computed once when the class initialises. Changing BASE afterwards therefore leaves
 * every derived string unchanged.
 */
package com.bridalio.wkt.url;

/**
 * GET_VERSION_SERVICE spells out the BaseInfoService path literally but yields the same prefix as
 * BASE_INFO_SERVICE. ADDWRONGBOOK sits under VIDEO_TEST_SERVICE, while COLLECTION_QUESTION sits
 * under WRONG_BOOK_SERVICE.
 */
public class ServerUrl {
	// 站点地址
	public static String BASE = System.getProperty("wkt.base", "http://service.example");

	/**
	 * Static fields initialise in textual order, so each constant must stay below the ones it
	 * concatenates. Moving it above them would read null and produce strings beginning with
	 * "null".
	 */
	public static String BASE_SERVICE = BASE + "/Service/";
	// 用户信息服务
	public static String USER_INFO_SERVICE = BASE_SERVICE + "UserInfoService/";
	// 基础信息服务
	public static String BASE_INFO_SERVICE = BASE_SERVICE + "BaseInfoService/";
	// 群组信息服务
	public static String CIRCLE_GROUP_SERVICE = BASE_SERVICE
			+ "CircleGroupService/";
	// 功能服务
	public static String FUNCTION_SERVICE = BASE_SERVICE + "FunctionService/";
	// 用户查找服务
	public static String SEARCH_USER_SERVICE = BASE_SERVICE
			+ "SearchUserService/";
	// 说吧广场服务
	public static String SPEAK_SERVICE = BASE_SERVICE + "SpeakService/";
	// 试卷服务
	public static String TEST_PAGER_SERVICE = BASE_SERVICE
			+ "TestPaperService/";
	// 课件收藏服务
	public static String VIDEO_COLLECTION_SERVICE = BASE_SERVICE
			+ "VideoCollectionService/";
	// 课件评论服务
	public static String VIDEO_COMMENT_SERVICE = BASE_SERVICE
			+ "VideoCommentService/";
	// 课件文件服务
	public static String VIDEO_FILE_SERVICE = BASE_SERVICE
			+ "VideoFileService/";
	// 微课消息服务
	public static String VIDEO_MESSAGE_SERVICE = BASE_SERVICE
			+ "VideoMessageService/";
	// 微课服务
	public static String VIDEO_SERVICE = BASE_SERVICE + "VideoService/";
	// 课件测试服务
	public static String VIDEO_TEST_SERVICE = BASE_SERVICE
			+ "VideoTestService/";
	// 错题本服务
	public static String WRONG_BOOK_SERVICE = BASE_SERVICE
			+ "WrongBookService/";
	
	// 获取所有科目
	public static String GET_ALL_SUBJECT = BASE_INFO_SERVICE + "GetAllSubject";
	// 获取所有的知识点体系
	public static String GET_ALL_KNOWLEDGE = BASE_INFO_SERVICE + "GetKnowledge?subjectId=";
	// 获取所有的知识点信息
	public static String GET_ALL_KNOWLEDGEPOINT = BASE_INFO_SERVICE + "GetKnowledgePoint?knowledgeId=";
	// 获取微课消息
	public static String GET_WEIKELIST = VIDEO_MESSAGE_SERVICE + "WkMessage?";
	// 获取服务版本
	public static String GET_VERSION_SERVICE = BASE_SERVICE + "BaseInfoService/ServiceVersion?";
	// 获取微课信息
	public static String GET_VIDEO_DETAIL = VIDEO_SERVICE + "VideoIntro?id=";
	// 课件收藏接口
	public static String ADD_COURSEWARE_COLLECT = VIDEO_COLLECTION_SERVICE + "AddCoursewareCollection?";
	// 获取加入的圈组信息
	public static String GET_ADDED_CIRCLEGROUP = CIRCLE_GROUP_SERVICE + "MyJoinedCircleGroup?";
	// 获取微课测试题目
	public static String GET_QUESTIONS_VIDEO = VIDEO_TEST_SERVICE +  "GetCourseTest?";
	// 微课测试提交接口
	public static String SUBMIT_PAGER_URL = VIDEO_TEST_SERVICE +  "SubmitPager?";
	// 微课测试错题本添加
	public static String ADDWRONGBOOK = VIDEO_TEST_SERVICE + "AddWrongBook?";
	// 微课测试试题收藏
	public static String COLLECTION_QUESTION = WRONG_BOOK_SERVICE + "CollectQuestion?";
	// 微课收藏移除接口
	public static String REMOVE_COURSEWARE_COLLECT = VIDEO_COLLECTION_SERVICE+ "RemoveCoursewareCollection?";
	// 移除全部课件收藏
	public static String REMOVE_ALL_COUESEWARE_COLLECT = VIDEO_COLLECTION_SERVICE + "RemoveAllCoursewareCollection?";
	// 获取用户试卷
	public static String GET_USER_TESTPAGERS = TEST_PAGER_SERVICE + "GetTestPaperList?";
	// 获取试卷习题列表
	public static String GET_QUESTIONLIST = TEST_PAGER_SERVICE + "GetQuestionById?";
	// 试卷习题提交习题
	public static String SUBMIT_TESTPAGER_ANSWER = TEST_PAGER_SERVICE + "SubmitTestPager?";
	// 获取错题本习题列表
	public static String GET_WRONGBOOK_LIST = WRONG_BOOK_SERVICE + "WrongBookList2?";
	// 移除错题本信息接口
	public static String REMOVE_WRONGBOOK = WRONG_BOOK_SERVICE + "RemoveWrongBook?";

}
