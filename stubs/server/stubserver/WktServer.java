// Stand-in for the app's HTTP service, written for this project (JDK only: com.sun.net.httpserver).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubserver.Store.Comment;
import stubserver.Store.Course;
import stubserver.Store.Favourite;
import stubserver.Store.Group;
import stubserver.Store.Named;
import stubserver.Store.Option;
import stubserver.Store.Paper;
import stubserver.Store.Question;
import stubserver.Store.User;
import stubserver.Store.WrongEntry;

/**
 * Serves /Service/&lt;Service&gt;/&lt;Method&gt; as JSON ({"code":"0","result":...}, one line, UTF-8,
 * always HTTP 200) and /files/... (pictures, course files, the apk) from its own state. The seed
 * file is the system property wkt.seed, default stubs/server/seed.txt.
 */
public final class WktServer {
	private static final String DENIED = "登录已失效，请重新登录";
	private static final int WRONG_BOOK_PAGE = 20;
	private static volatile String versionId = "1";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;

	private WktServer(HttpServer http, ExecutorService pool, Store store) {
		this.http = http;
		this.pool = pool;
		this.store = store;
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with a fresh copy of the seed data. */
	public static WktServer start(int port) throws IOException {
		Store store = Store.load(System.getProperty("wkt.seed", "stubs/server/seed.txt"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool();
		final WktServer server = new WktServer(http, pool, store);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.handle(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The version Id the server reports; the app offers an update when it is above its versionCode. */
	public static void setVersionId(String id) {
		versionId = id;
	}

	public static void main(String[] args) throws IOException {
		WktServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			if (r.path.startsWith("/files/")) {
				serveFile(ex, r.path);
				return;
			}
			Object answer;
			try {
				synchronized (store) {
					answer = dispatch(r);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = fail("服务器内部错误");
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private Object dispatch(Req r) {
		switch (r.path.replaceFirst("^/Service/", "")) {
		case "UserInfoService/Login": return login(r);
		case "UserInfoService/Register": return register(r);
		case "UserInfoService/FirstInit": return firstInit(r);
		case "UserInfoService/FindPassword": return findPassword(r);
		case "BaseInfoService/ServiceVersion":
			return ok(Json.obj("Id", versionId, "VersionCode", store.versionName, "VersionSummary",
					store.versionSummary, "VersionUrl", abs(r, store.versionApk)));
		case "BaseInfoService/GetArea": return areas(r.get("code"));
		case "BaseInfoService/GetSchool": return schools(r.get("areaCode"));
		case "BaseInfoService/GetAllGrade": return named(store.grades, null);
		case "BaseInfoService/GetInterest": return named(store.interests, null);
		case "BaseInfoService/GetAllSubject": return named(store.subjects, null);
		case "BaseInfoService/GetKnowledge": return named(store.knowledge, r.get("subjectId"));
		case "BaseInfoService/GetKnowledgePoint": return named(store.points, r.get("knowledgeId"));
		case "FunctionService/GetBaseInfoByUserId": return baseInfo(r);
		case "FunctionService/SaveBaseInfoByUserId": return saveBaseInfo(r);
		case "FunctionService/SavePassword": return savePassword(r);
		case "VideoMessageService/WkMessage": return courseList(r);
		case "VideoService/VideoIntro": return videoIntro(r);
		case "VideoCollectionService/AddCoursewareCollection": return addFavourite(r);
		case "VideoCollectionService/CoursewareCollection": return favourites(r);
		case "VideoCollectionService/RemoveCoursewareCollection": return removeFavourite(r, false);
		case "VideoCollectionService/RemoveAllCoursewareCollection": return removeFavourite(r, true);
		case "VideoCommentService/GetVideoCommentList": return commentList(r);
		case "VideoCommentService/GetVideoCommentReplyList": return replyList(r);
		case "VideoCommentService/AddVideoComment": return addComment(r, false);
		case "VideoCommentService/AddVideoCommentReply": return addComment(r, true);
		case "VideoTestService/GetCourseTest": return courseTest(r);
		case "VideoTestService/SubmitPager": return submit(r, "course", r.get("videoId"));
		case "WrongBookService/CollectQuestion": return collectQuestion(r);
		case "WrongBookService/WrongBookList2": return wrongBook(r);
		case "WrongBookService/RemoveWrongBook": return removeWrong(r);
		case "TestPaperService/GetTestPaperList": return paperList(r);
		case "TestPaperService/GetQuestionById": return paperQuestions(r);
		case "TestPaperService/SubmitTestPager": return submit(r, "paper", r.get("testPaperId"));
		case "CircleGroupService/SearchCircleGroup": return searchGroups(r);
		case "CircleGroupService/AddInCircleGroup": return joinGroup(r);
		case "CircleGroupService/MyJoinedCircleGroup": return myGroups(r);
		default:
			return fail("未知的请求：" + r.path);
		}
	}

	// ---- users ----

	private Object login(Req r) {
		User u = store.userByCode(r.get("userCode"));
		if (u == null || !u.password.equals(r.get("password"))) {
			return fail("账号或密码错误");
		}
		u.token = UUID.randomUUID().toString().replace("-", "");
		return ok(userJson(r, u));
	}

	private Object register(Req r) {
		String code = r.get("userCode");
		String password = r.get("password");
		String name = r.get("userName");
		if (code.isEmpty() || password.isEmpty() || name.isEmpty()) {
			return fail("账号、密码和姓名不能为空");
		}
		if (store.userByCode(code) != null) {
			return fail("该账号已被注册");
		}
		User u = new User();
		u.id = store.newId();
		u.code = code;
		u.password = password;
		u.name = name;
		u.usertype = "学生";
		u.email = "";
		u.gender = -1;
		store.setSchool(u, "");
		u.gradeId = "0";
		u.summary = "";
		u.headPic = "";
		u.created = System.currentTimeMillis();
		store.users.put(u.id, u);
		return ok(u.id);
	}

	/** Multipart: gender, schoolId, schoolName, areaCode, areaName, userId, gradeId, interestId, file. */
	private Object firstInit(Req r) {
		User u = store.users.get(r.get("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		saveProfile(r, u);
		return ok(userJson(r, u));
	}

	/** The same fields as FirstInit (file optional) plus mobile, validateCode and summary. */
	private Object saveBaseInfo(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		saveProfile(r, u);
		u.tel = r.get("mobile");
		if (!r.get("summary").isEmpty()) {
			u.summary = r.get("summary");
		}
		return ok(userJson(r, u));
	}

	private void saveProfile(Req r, User u) {
		u.gender = r.num("gender", u.gender);
		u.schoolId = r.get("schoolId").isEmpty() ? "0" : r.get("schoolId");
		u.schoolName = r.get("schoolName");
		u.areaCode = r.get("areaCode");
		u.areaName = r.get("areaName");
		u.gradeId = r.get("gradeId");
		u.interestIds = Store.splitIds(r.get("interestId"));
		byte[] picture = r.files.get("file");
		if (picture != null && picture.length > 0) {
			// a new name each time, so cached pictures on the device are not reused
			u.headPic = "/files/head/" + u.id + "_" + store.newId() + ".jpg";
			store.files.put(u.headPic, picture);
		}
	}

	/** code "0" no such account, "1" the email does not match, "2" success. */
	private Object findPassword(Req r) {
		User u = store.userByCode(r.get("userCode"));
		if (u == null) {
			return Json.obj("code", "0", "result", "账号不存在");
		}
		if (u.email.isEmpty() || !u.email.equalsIgnoreCase(r.get("email"))) {
			return Json.obj("code", "1", "result", "安全邮箱不正确");
		}
		return Json.obj("code", "2", "result", "密码已发送到安全邮箱");
	}

	private Object baseInfo(Req r) {
		User u = auth(r);
		return u == null ? fail(DENIED) : ok(userJson(r, u));
	}

	private Object savePassword(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		if (!u.password.equals(r.get("oldPwd"))) {
			return fail("原密码不正确");
		}
		if (r.get("newPwd").isEmpty()) {
			return fail("新密码不能为空");
		}
		u.password = r.get("newPwd");
		return ok("修改成功");
	}

	/** The user of userId/userID when validateCode is the one given at that user's last login. */
	private User auth(Req r) {
		User u = store.users.get(r.get("userId"));
		if (u == null || u.token.isEmpty() || !u.token.equals(r.get("validateCode"))) {
			return null;
		}
		return u;
	}

	/** Every field LoginJson, GetFirstInitJson or GetPersonJson reads. */
	private Map<String, Object> userJson(Req r, User u) {
		List<String> names = new ArrayList<String>();
		for (String id : u.interestIds) {
			names.add(Store.nameOf(store.interests, id));
		}
		return Json.obj("Id", u.id, "Code", u.code, "Name", u.name, "Password", "", "Email", u.email,
				"EmailBind", u.email.isEmpty() ? 0 : 1, "Tel", u.tel, "Usertype", u.usertype,
				"Gender", u.gender, "AreaCode", u.areaCode, "AreaName", u.areaName,
				"SchoolId", u.schoolId, "SchoolName", u.schoolName, "GradeId", toInt(u.gradeId),
				"GradeName", Store.nameOf(store.grades, u.gradeId), "InterestIds", join(u.interestIds),
				"InterestNames", join(names), "HeadPic", abs(r, u.headPic), "Summary", u.summary,
				"UmUserid", "", "Fansnum", 0, "Follownum", 0, "Score", 0, "Ratingsnumb", 0,
				"Messagecount", 0, "CheckAttention", 0, "DelFlag", 0, "CreateTime", date(u.created),
				"CreateMan", "", "ValidateCode", u.token);
	}

	// ---- base data ----

	private Object areas(String parent) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Area a : store.areas) {
			if (a.parent.equals(parent)) {
				boolean hasChildren = false;
				for (Store.Area child : store.areas) {
					hasChildren |= child.parent.equals(a.code);
				}
				// relative; the app puts its BASE in front. "School" in it means a school list.
				String url = hasChildren ? "/Service/BaseInfoService/GetArea?code=" + a.code
						: "/Service/BaseInfoService/GetSchool?areaCode=" + a.code;
				list.add(Json.obj("Id", a.id, "Code", a.code, "Fullname", a.fullname, "Parentcode", a.parent,
						"Name", a.name, "Url", url));
			}
		}
		return ok(list);
	}

	private Object schools(String areaCode) {
		List<Object> list = new ArrayList<Object>();
		for (Store.School s : store.schools) {
			if (s.areaCode.equals(areaCode)) {
				list.add(Json.obj("Id", s.id, "Url", "", "Name", s.name, "AreaCode", s.areaCode));
			}
		}
		return ok(list);
	}

	/** Id/Name pairs, all of them or those under the given parent. */
	private Object named(List<Named> all, String parent) {
		List<Object> list = new ArrayList<Object>();
		for (Named n : all) {
			if (parent == null || n.parent.equals(parent)) {
				list.add(Json.obj("Id", n.id, "Name", n.name));
			}
		}
		return ok(list);
	}

	// ---- courses ----

	/** Paged course list, newest (highest id) first; maxId is the newest id. */
	private Object courseList(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		List<Course> list = new ArrayList<Course>();
		for (Course c : store.courses.values()) {
			if (is(c.groupId, r.get("groupId")) && has(c.title, r.get("title"))
					&& is(c.subjectId, r.get("subjectId")) && is(c.knowledgeId, r.get("knowledgeId"))
					&& is(c.pointId, r.get("knowledgePointId"))) {
				list.add(0, c);
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Course c : page(r, list)) {
			User t = store.users.get(c.teacher);
			Group g = store.groups.get(c.groupId);
			items.add(Json.obj("Id", c.id, "Title", c.title, "VideoPic", abs(r, c.pic), "Summary", c.summary,
					"CreateTime", date(c.created), "HasTest", String.valueOf(store.questionsOf("course", c.id).size()),
					"IsCollect", favourite(u.id, c.id) == null ? "0" : "1", "Lecturer", t.name,
					"GroupName", g == null ? "" : g.name));
		}
		return ok(Json.obj("items", items, "maxId", list.isEmpty() ? "" : list.get(0).id, "totalItems", list.size()));
	}

	private Object videoIntro(Req r) {
		if (auth(r) == null) {
			return fail(DENIED);
		}
		Course c = store.courses.get(r.get("id"));
		if (c == null) {
			return fail("课件不存在");
		}
		User t = store.users.get(c.teacher);
		return ok(Json.obj("lowUrl", c.lowUrl, "middleUrl", c.middleUrl, "highUrl", c.highUrl,
				"picUrl", abs(r, c.pic), "videoTitle", c.title, "videoIntro", c.intro,
				"gradeName", Store.nameOf(store.grades, c.gradeId),
				"subjectName", Store.nameOf(store.subjects, c.subjectId),
				"knowledgePointName", Store.nameOf(store.points, c.pointId), "courseDownUrl", c.file,
				"teacherIntrol", t.summary, "teacherName", t.name, "teacherHeadPic", abs(r, t.headPic)));
	}

	// ---- favourites ----

	/** Sent without validateCode by the app. */
	private Object addFavourite(Req r) {
		User u = store.users.get(r.get("userId"));
		Course c = store.courses.get(r.get("videoId"));
		if (u == null || c == null) {
			return fail("收藏失败");
		}
		if (favourite(u.id, c.id) != null) {
			return fail("该课件已收藏");
		}
		Favourite f = new Favourite();
		f.userId = u.id;
		f.videoId = c.id;
		store.favourites.add(f);
		return ok("收藏成功");
	}

	/** The user's favourites, last added first, paged, filtered by title. */
	private Object favourites(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		List<Course> list = new ArrayList<Course>();
		for (Favourite f : store.favourites) {
			Course c = store.courses.get(f.videoId);
			if (f.userId.equals(u.id) && has(c.title, r.get("title"))) {
				list.add(0, c);
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Course c : page(r, list)) {
			String teacher = store.users.get(c.teacher).name;
			items.add(Json.obj("UserName", teacher, "CategoryId", toInt(c.subjectId), "DisplayFlag", 1,
					"Id", c.id, "Score", "0", "VideoPic", abs(r, c.pic), "Summary", c.summary,
					"Title", c.title, "CreateTime", date(c.created), "Lecturer", teacher));
		}
		return ok(Json.obj("pageIndex", pageIndex(r), "pageSize", pageSize(r), "totalRecords", list.size(),
				"dataInfo", items));
	}

	private Object removeFavourite(Req r, boolean all) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		int removed = 0;
		for (int i = store.favourites.size() - 1; i >= 0; i--) {
			Favourite f = store.favourites.get(i);
			if (f.userId.equals(u.id) && (all || f.videoId.equals(r.get("videoId")))) {
				store.favourites.remove(i);
				removed++;
			}
		}
		if (removed == 0) {
			return fail(all ? "没有可移除的收藏" : "该课件不在收藏中");
		}
		return ok(all ? "已移除全部收藏" : "移除成功");
	}

	private Favourite favourite(String userId, String videoId) {
		for (Favourite f : store.favourites) {
			if (f.userId.equals(userId) && f.videoId.equals(videoId)) {
				return f;
			}
		}
		return null;
	}

	// ---- comments ----

	/** First-level comments of a course, newest first, each with its replies. */
	private Object commentList(Req r) {
		if (auth(r) == null) {
			return fail(DENIED);
		}
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : store.comments) {
			if (c.videoId.equals(r.get("videoId")) && c.parentId.isEmpty()) {
				list.add(0, c);
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Comment c : page(r, list)) {
			Map<String, Object> item = commentJson(r, c);
			item.put("ReplyList", replies(r, c.id));
			items.add(item);
		}
		return ok(Json.obj("totalItems", list.size(), "items", items));
	}

	private Object replyList(Req r) {
		return auth(r) == null ? fail(DENIED) : ok(replies(r, r.get("commentId")));
	}

	private List<Object> replies(Req r, String commentId) {
		List<Object> list = new ArrayList<Object>();
		for (Comment c : store.comments) {
			if (c.parentId.equals(commentId)) {
				list.add(commentJson(r, c));
			}
		}
		return list;
	}

	private Map<String, Object> commentJson(Req r, Comment c) {
		User a = store.users.get(c.userId);
		return Json.obj("Id", c.id, "Content", c.content, "CreateTime", date(c.created), "NickName", a.name,
				"HeadPic", abs(r, a.headPic), "UserId", a.id, "VideoId", toInt(c.videoId), "UserType", a.usertype);
	}

	/** AddVideoComment?videoId or AddVideoCommentReply?commentId (a first-level comment), body field content. */
	private Object addComment(Req r, boolean reply) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		String content = r.get("content");
		if (content.isEmpty()) {
			return fail("评论内容不能为空");
		}
		Comment c = new Comment();
		c.parentId = "";
		c.videoId = r.get("videoId");
		if (reply) {
			for (Comment parent : store.comments) {
				if (parent.id.equals(r.get("commentId"))) {
					c.parentId = parent.id;
					c.videoId = parent.videoId;
				}
			}
			if (c.parentId.isEmpty()) {
				return fail("评论不存在");
			}
		} else if (!store.courses.containsKey(c.videoId)) {
			return fail("课件不存在");
		}
		c.id = store.newId();
		c.userId = u.id;
		c.content = content;
		c.created = System.currentTimeMillis();
		store.comments.add(c);
		return ok(c.id);
	}

	// ---- course tests, papers, answers ----

	private Object courseTest(Req r) {
		if (auth(r) == null) {
			return fail(DENIED);
		}
		Course c = store.courses.get(r.get("videoId"));
		if (c == null) {
			return fail("课件不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Question q : store.questionsOf("course", c.id)) {
			list.add(questionJson(r, q, "VideoAnswersList"));
		}
		return ok(list);
	}

	private Object paperList(Req r) {
		if (auth(r) == null) {
			return fail(DENIED);
		}
		List<Paper> list = new ArrayList<Paper>();
		for (Paper p : store.papers.values()) {
			if (is(p.groupId, r.get("groupId")) && is(p.subjectId, r.get("subjectId")) && has(p.title, r.get("title"))) {
				list.add(0, p);
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Paper p : page(r, list)) {
			items.add(Json.obj("Id", p.id, "QuestionCnt", String.valueOf(store.questionsOf("paper", p.id).size()),
					"Title", p.title));
		}
		return ok(Json.obj("totalItems", list.size(), "items", items));
	}

	private Object paperQuestions(Req r) {
		if (auth(r) == null) {
			return fail(DENIED);
		}
		Paper p = store.papers.get(r.get("testPaperId"));
		if (p == null) {
			return fail("试卷不存在");
		}
		List<Question> all = store.questionsOf("paper", p.id);
		List<Object> list = new ArrayList<Object>();
		for (Question q : page(r, all)) {
			list.add(questionJson(r, q, "AnswersList"));
		}
		return ok(Json.obj("Title", p.title, "QuestionCnt", String.valueOf(all.size()), "Questions", list));
	}

	/**
	 * Grades a submitted test: one form field per question id whose value is the chosen option ids
	 * ("12,13") followed by the app's own verdict "|1" or "|0", which is ignored.
	 */
	private Object submit(Req r, String owner, String ownerId) {
		if (auth(r) == null) {
			return fail(DENIED);
		}
		List<Question> questions = store.questionsOf(owner, ownerId);
		if (questions.isEmpty()) {
			return fail("没有可提交的题目");
		}
		int answered = 0;
		int right = 0;
		for (Question q : questions) {
			String value = r.get(q.id);
			if (value.isEmpty()) {
				continue;
			}
			List<String> chosen = Store.splitIds(value.split("\\|")[0]);
			boolean ok = true;
			for (Option o : q.options) {
				boolean picked = chosen.contains(o.id);
				o.choseTimes += picked ? 1 : 0;
				ok &= picked == (o.correct == 1);
			}
			q.wrongTimes += ok ? 0 : 1;
			right += ok ? 1 : 0;
			answered++;
		}
		if (answered == 0) {
			return fail("没有提交答案");
		}
		return ok("交卷成功，答对 " + right + " 题，共 " + answered + " 题");
	}

	/** A question with its options under the given key; ChoseTimes and WrongTimes are read by the tests. */
	private Map<String, Object> questionJson(Req r, Question q, String optionsKey) {
		List<Object> options = new ArrayList<Object>();
		for (Option o : q.options) {
			options.add(Json.obj("Id", o.id, "Answer", html(r, o.html), "Iscorrect", o.correct,
					"ChoseTimes", o.choseTimes));
		}
		return Json.obj("Id", q.id, "Question", html(r, q.html), "Questionremarks", html(r, q.remarks),
				"Questiontype", q.type, "WrongTimes", q.wrongTimes, optionsKey, options);
	}

	// ---- wrong book ----

	/** Form body: type (not kept) and summary (title of the course or paper, searched by the wrong book). */
	private Object collectQuestion(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		Question q = store.questions.get(r.get("id"));
		if (q == null) {
			return fail("题目不存在");
		}
		for (WrongEntry e : store.wrongBook) {
			if (e.userId.equals(u.id) && e.questionId.equals(q.id)) {
				return fail("该题已在错题本中");
			}
		}
		WrongEntry e = new WrongEntry();
		e.id = store.newId();
		e.userId = u.id;
		e.questionId = q.id;
		e.summary = r.get("summary");
		store.wrongBook.add(e);
		return ok("收藏成功");
	}

	/** Entries newest first, 20 a page; id = the cursor from the last page (0 = first page). */
	private Object wrongBook(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		int cursor = r.num("id", 0);
		int total = 0;
		List<Object> items = new ArrayList<Object>();
		String last = "0";
		String next = "0";
		for (int i = store.wrongBook.size() - 1; i >= 0; i--) {
			WrongEntry e = store.wrongBook.get(i);
			Question q = store.questions.get(e.questionId);
			if (!e.userId.equals(u.id) || !has(e.summary, r.get("summary")) || !is(q.subjectId, r.get("subjectId"))) {
				continue;
			}
			total++;
			if (cursor > 0 && toInt(e.id) >= cursor) {
				continue;
			}
			if (items.size() == WRONG_BOOK_PAGE) {
				// more remain: the next page starts below the last entry sent
				next = last;
				continue;
			}
			Map<String, Object> item = questionJson(r, q, "AnswersList");
			item.put("Id", e.id);
			items.add(item);
			last = e.id;
		}
		return ok(Json.obj("totalItems", total, "id", toInt(next), "items", items));
	}

	private Object removeWrong(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		for (int i = 0; i < store.wrongBook.size(); i++) {
			WrongEntry e = store.wrongBook.get(i);
			if (e.id.equals(r.get("wrongBookId")) && e.userId.equals(u.id)) {
				store.wrongBook.remove(i);
				return ok("移除成功");
			}
		}
		return fail("错题本中没有这道题");
	}

	// ---- circle groups ----

	private Object searchGroups(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		List<Group> list = new ArrayList<Group>();
		for (Group g : store.groups.values()) {
			if (is(g.id, r.get("circleGroupId")) && has(g.name, r.get("circleGroupName"))
					&& has(store.users.get(g.creator).name, r.get("createName"))) {
				list.add(g);
			}
		}
		return groupPage(r, u, list, page(r, list), pageIndex(r), pageSize(r));
	}

	/** Groups the user created, joined or asked to join (the course and paper tab filters), unpaged. */
	private Object myGroups(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		List<Group> list = new ArrayList<Group>();
		for (Group g : store.groups.values()) {
			if (checkGroup(g, u) != 0) {
				list.add(g);
			}
		}
		return groupPage(r, u, list, list, 1, Math.max(1, list.size()));
	}

	private Object joinGroup(Req r) {
		User u = auth(r);
		if (u == null) {
			return fail(DENIED);
		}
		Group g = store.groups.get(r.get("groupId"));
		if (g == null) {
			return fail("群组不存在");
		}
		switch (checkGroup(g, u)) {
		case 3:
			return fail("这是你创建的群组");
		case 2:
			return fail("你已是该群组成员");
		case 1:
			return fail("已申请加入，请等待审核");
		default:
			g.members.put(u.id, 1);
			return ok("申请已提交，请等待审核");
		}
	}

	/** 0 not joined, 1 request pending, 2 joined, 3 own group */
	private static int checkGroup(Group g, User u) {
		if (g.creator.equals(u.id)) {
			return 3;
		}
		Integer status = g.members.get(u.id);
		return status == null ? 0 : status;
	}

	private Object groupPage(Req r, User u, List<Group> all, List<Group> shown, int index, int size) {
		List<Object> items = new ArrayList<Object>();
		for (Group g : shown) {
			User creator = store.users.get(g.creator);
			int members = 1;
			for (Integer status : g.members.values()) {
				members += status == 2 ? 1 : 0;
			}
			int speak = 0;
			for (Comment c : store.comments) {
				Course course = store.courses.get(c.videoId);
				speak += course != null && g.id.equals(course.groupId) ? 1 : 0;
			}
			items.add(Json.obj("CheckGroup", checkGroup(g, u), "UserName", creator.name, "UserId", creator.id,
					"UserType", creator.usertype, "SpeakNum", speak, "Id", g.id, "Name", g.name,
					// a group without summary comes as null, which the app reads as the text "null"
					"Summary", g.summary.isEmpty() ? "null" : g.summary, "Groupusernum", String.valueOf(members),
					"Headpic", abs(r, g.headPic), "CreateMan", creator.id, "CreateTime", date(g.created),
					"DelFlag", 0, "Announcement", g.announcement));
		}
		return ok(Json.obj("pageIndex", index, "pageSize", size, "totalRecords", all.size(), "dataInfo", items));
	}

	// ---- files ----

	/** Uploaded pictures as stored; any other picture, course file or apk is a generated placeholder. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.files.get(path);
		}
		String type = "image/jpeg";
		if (data == null && path.startsWith("/files/pic/") && path.endsWith(".png")) {
			data = png(path.hashCode());
			type = "image/png";
		} else if (data == null && path.startsWith("/files/course/") && path.endsWith(".flv")) {
			data = filler(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9 }, 4096);
			type = "video/x-flv";
		} else if (data == null && path.equals(store.versionApk)) {
			data = filler(new byte[] { 'P', 'K', 3, 4 }, 2048);
			type = "application/vnd.android.package-archive";
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
		} else {
			send(ex, 200, type, data);
		}
	}

	/** A 16x16 PNG of one solid colour picked by the seed. */
	private static byte[] png(int seed) throws IOException {
		int[] palette = { 0x3F7FBF, 0xBF5F3F, 0x3FA35F, 0x9F5FBF, 0xBF9F2F, 0x2F9FA3 };
		int rgb = palette[(seed & 0x7fffffff) % palette.length];
		int side = 16;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < side; y++) {
			z.write(0);
			for (int x = 0; x < side; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeInt(side);
		h.writeInt(side);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(d, "IHDR", head.toByteArray());
		chunk(d, "IDAT", pixels.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	private static byte[] filler(byte[] head, int size) {
		byte[] data = new byte[size];
		System.arraycopy(head, 0, data, 0, head.length);
		return data;
	}

	// ---- helpers ----

	private static Map<String, Object> ok(Object result) {
		return Json.obj("code", "0", "result", result);
	}

	private static Map<String, Object> fail(String message) {
		return Json.obj("code", "1", "result", message);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The time as the app reads it: "/Date(ms)/". */
	private static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	/** Our own paths get the base URL the client used; "" and absolute URLs stay as they are. */
	private static String abs(Req r, String path) {
		return path.startsWith("/") ? r.base + path : path;
	}

	/** Inline pictures [[/path]] become [[http://host/path]]. */
	private static String html(Req r, String text) {
		return text.replace("[[/", "[[" + r.base + "/");
	}

	/** An empty filter matches everything. */
	private static boolean is(String value, String filter) {
		return filter.isEmpty() || filter.equals(value);
	}

	private static boolean has(String text, String part) {
		return part.isEmpty() || text.contains(part);
	}

	private static int pageIndex(Req r) {
		return Math.max(1, r.num("pageIndex", 1));
	}

	private static int pageSize(Req r) {
		int size = r.num("pageSize", 10);
		return size > 0 ? size : 10;
	}

	/** The page of pageIndex and pageSize (default 10). */
	private static <T> List<T> page(Req r, List<T> all) {
		int size = pageSize(r);
		int from = Math.min(all.size(), (pageIndex(r) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(s);
		}
		return sb.toString();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
