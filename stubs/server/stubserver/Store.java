// Stand-in for the app's HTTP service, written for this project: the data it keeps in memory.
package stubserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** All state of the stand-in: seeded from a text file, then changed by the requests. */
final class Store {
	static final class Area {
		String id, code, name, fullname, parent;
	}

	static final class School {
		String id, areaCode, name;
	}

	/** grade, interest, subject, knowledge (parent = subject) or knowledge point (parent = knowledge) */
	static final class Named {
		String id, name, parent;
	}

	static final class User {
		String id, code, password, name, usertype, email, schoolId, schoolName, areaCode, areaName;
		String gradeId, tel = "", summary, headPic, token = "";
		int gender;
		List<String> interestIds = new ArrayList<String>();
		long created;
	}

	static final class Group {
		String id, name, creator, summary, announcement, headPic;
		long created;
		/** userId to status: 1 request pending, 2 joined */
		Map<String, Integer> members = new LinkedHashMap<String, Integer>();
	}

	static final class Course {
		String id, title, teacher, groupId, gradeId, subjectId, knowledgeId, pointId;
		String pic, file, lowUrl, middleUrl, highUrl, summary, intro;
		long created;
	}

	static final class Paper {
		String id, title, subjectId, groupId;
	}

	static final class Question {
		/** owner is "course" or "paper"; subjectId is the owner's */
		String id, owner, ownerId, subjectId, html, remarks;
		int type, wrongTimes;
		List<Option> options = new ArrayList<Option>();
	}

	static final class Option {
		String id, html;
		int correct, choseTimes;
	}

	static final class Comment {
		String id, videoId, userId, parentId, content;
		long created;
	}

	static final class Favourite {
		String userId, videoId;
	}

	static final class WrongEntry {
		String id, userId, questionId, summary;
	}

	final List<Area> areas = new ArrayList<Area>();
	final List<School> schools = new ArrayList<School>();
	final List<Named> grades = new ArrayList<Named>();
	final List<Named> interests = new ArrayList<Named>();
	final List<Named> subjects = new ArrayList<Named>();
	final List<Named> knowledge = new ArrayList<Named>();
	final List<Named> points = new ArrayList<Named>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Course> courses = new LinkedHashMap<String, Course>();
	final Map<String, Paper> papers = new LinkedHashMap<String, Paper>();
	final Map<String, Question> questions = new LinkedHashMap<String, Question>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Favourite> favourites = new ArrayList<Favourite>();
	final List<WrongEntry> wrongBook = new ArrayList<WrongEntry>();
	/** uploaded pictures: path to bytes */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String versionName = "", versionSummary = "", versionApk = "";
	private int nextId = 1000;

	/** A fresh id for things created by requests. */
	String newId() {
		return String.valueOf(nextId++);
	}

	static Store load(String seedPath) throws IOException {
		Store s = new Store();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seedPath), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					s.add(line.split("\\|", -1));
				}
			}
		} finally {
			in.close();
		}
		return s;
	}

	private void add(String[] f) {
		String kind = f[0];
		if ("area".equals(kind)) {
			Area a = new Area();
			a.id = String.valueOf(areas.size() + 1);
			a.code = f[1];
			a.name = f[2];
			a.fullname = f[3];
			a.parent = f[4];
			areas.add(a);
		} else if ("school".equals(kind)) {
			School sc = new School();
			sc.id = f[1];
			sc.areaCode = f[2];
			sc.name = f[3];
			schools.add(sc);
		} else if ("grade".equals(kind)) {
			grades.add(named(f[1], f[2], ""));
		} else if ("interest".equals(kind)) {
			interests.add(named(f[1], f[2], ""));
		} else if ("subject".equals(kind)) {
			subjects.add(named(f[1], f[2], ""));
		} else if ("knowledge".equals(kind)) {
			knowledge.add(named(f[1], f[3], f[2]));
		} else if ("point".equals(kind)) {
			points.add(named(f[1], f[3], f[2]));
		} else if ("user".equals(kind)) {
			User u = new User();
			u.id = f[1];
			u.code = f[2];
			u.password = f[3];
			u.name = f[4];
			u.usertype = f[5];
			u.email = f[6];
			u.gender = Integer.parseInt(f[7]);
			setSchool(u, f[8]);
			u.gradeId = f[9];
			u.interestIds = splitIds(f[10]);
			u.summary = f[11];
			u.headPic = f[12];
			u.created = date("2014-01-01");
			users.put(u.id, u);
		} else if ("group".equals(kind)) {
			Group g = new Group();
			g.id = f[1];
			g.name = f[2];
			g.creator = f[3];
			g.summary = f[4];
			g.announcement = f[5];
			g.headPic = f[6];
			g.created = date(f[7]);
			groups.put(g.id, g);
		} else if ("member".equals(kind)) {
			groups.get(f[1]).members.put(f[2], Integer.valueOf(f[3]));
		} else if ("course".equals(kind)) {
			Course c = new Course();
			c.id = f[1];
			c.title = f[2];
			c.teacher = f[3];
			c.groupId = f[4];
			c.gradeId = f[5];
			c.subjectId = f[6];
			c.pointId = f[7];
			c.knowledgeId = find(points, f[7]).parent;
			c.created = date(f[8]);
			c.pic = f[9];
			c.file = f[10];
			c.lowUrl = f[11];
			c.middleUrl = f[12];
			c.highUrl = f[13];
			c.summary = f[14];
			c.intro = f[15];
			courses.put(c.id, c);
		} else if ("paper".equals(kind)) {
			Paper p = new Paper();
			p.id = f[1];
			p.title = f[2];
			p.subjectId = f[3];
			p.groupId = f[4];
			papers.put(p.id, p);
		} else if ("question".equals(kind)) {
			Question q = new Question();
			q.id = f[1];
			String[] owner = f[2].split(":");
			q.owner = owner[0];
			q.ownerId = owner[1];
			q.subjectId = "course".equals(q.owner) ? courses.get(q.ownerId).subjectId : papers.get(q.ownerId).subjectId;
			q.type = Integer.parseInt(f[3]);
			q.html = f[4];
			q.remarks = f[5];
			questions.put(q.id, q);
		} else if ("option".equals(kind)) {
			Option o = new Option();
			o.id = f[1];
			o.correct = Integer.parseInt(f[3]);
			o.html = f[4];
			questions.get(f[2]).options.add(o);
		} else if ("comment".equals(kind)) {
			Comment c = new Comment();
			c.id = f[1];
			c.videoId = f[2];
			c.userId = f[3];
			c.parentId = f[4];
			c.created = date(f[5]);
			c.content = f[6];
			comments.add(c);
		} else if ("version".equals(kind)) {
			versionName = f[1];
			versionSummary = f[2];
			versionApk = f[3];
		} else {
			throw new IllegalArgumentException("unknown seed kind: " + kind);
		}
	}

	private static Named named(String id, String name, String parent) {
		Named n = new Named();
		n.id = id;
		n.name = name;
		n.parent = parent;
		return n;
	}

	/** Sets the school and the area it lies in, with the display name the app would build. */
	void setSchool(User u, String schoolId) {
		u.schoolId = schoolId.isEmpty() ? "0" : schoolId;
		u.schoolName = "";
		u.areaCode = "";
		u.areaName = "";
		for (School sc : schools) {
			if (sc.id.equals(schoolId)) {
				Area a = area(sc.areaCode);
				u.areaCode = sc.areaCode;
				u.areaName = a.fullname;
				String chain = "";
				for (Area x = a; x != null; x = area(x.parent)) {
					chain = x.name + chain;
				}
				u.schoolName = chain + sc.name;
			}
		}
	}

	private Area area(String code) {
		for (Area a : areas) {
			if (a.code.equals(code)) {
				return a;
			}
		}
		return null;
	}

	static List<String> splitIds(String s) {
		List<String> ids = new ArrayList<String>();
		for (String id : s.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static Named find(List<Named> list, String id) {
		for (Named n : list) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	static String nameOf(List<Named> list, String id) {
		Named n = find(list, id);
		return n == null ? "" : n.name;
	}

	User userByCode(String code) {
		for (User u : users.values()) {
			if (u.code.equals(code)) {
				return u;
			}
		}
		return null;
	}

	/** questions of a course or a paper, in seed order */
	List<Question> questionsOf(String owner, String ownerId) {
		List<Question> list = new ArrayList<Question>();
		for (Question q : questions.values()) {
			if (q.owner.equals(owner) && q.ownerId.equals(ownerId)) {
				list.add(q);
			}
		}
		return list;
	}

	private static long date(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date in seed: " + s);
		}
	}
}
