/*
 * Parses "yyyy-MM-dd HH:mm:ss" timestamps, turns them into relative Chinese time labels, tests
 * strings for blankness or e-mail shape, converts strings to numbers with fallbacks, and assembles
 * query strings from positional arguments. The date helpers share two per-thread SimpleDateFormat
 * instances because SimpleDateFormat is not thread-safe. toDate feeds friendly_time and isToday.
 * Each query builder maps an argument's index to a fixed parameter name and ignores arguments past
 * its last index.
 */
package com.bridalio.wkt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * Full timestamp pattern, used only by toDate to parse input.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * Day-only pattern. Two instants fall on the same local calendar day exactly when their
	 * formatted strings are equal.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * Matches word characters, optionally joined by '-', '+' or '.', then '@', then domain labels
	 * ending in a dot and a word. matches() requires the whole string to fit.
	 */
	private static final Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/**
	 * Returns null for unparseable input. DateFormat.parse(String) also accepts a valid prefix and
	 * ignores any trailing text.
	 */
	public static Date toDate(String sdate) {
		Date time = null;
		try {
			time = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
		}
		return time;
	}

	public static String friendly_time(String sdate) {
		Date time = null;
		time = toDate(sdate);
		String ftime = "";
		if (time == null) {
			return "Unknown";
		}
		Calendar cal = Calendar.getInstance();

		// 判断是否为同一天
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			// Example for the same day: 95 minutes ago gives hour 1 and "1小时前". 30 seconds ago
			// gives hour 0 and minutes max(0, 1) = 1, so "1分钟前".
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
			else
				ftime = hour + "小时前";
			return ftime;
		}

		// Local milliseconds divided by 86400000 count local calendar days. 1 shows "昨天", 2 shows
		// "前天", 3 to 10 show "N天前", and more than 10 shows the date. A negative count leaves the
		// result empty.
		long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
		// Example: a time at 23:00 yesterday checked at 08:00 today gives ct - lt = 1 and shows
		// "昨天", even though only 9 hours have passed.
		long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
		int days = (int) (ct - lt);
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
			else
				ftime = hour + "小时前";
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2 && days <= 10) {
			ftime = days + "天前";
		} else if (days > 10) {
			ftime = dateFormater2.get().format(time);
		}
		return ftime;
	}

	/** 
	 * 判断给定日期是否是今天 
	 *  
	 */
	public static boolean isToday(String sdate) {
		Date time = null;
		time = toDate(sdate);
		Date today = new Date();
		if (time != null) {
			String nowDate = dateFormater2.get().format(today);
			String timeDate = dateFormater2.get().format(time);
			if (nowDate.equals(timeDate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only space, tab, CR and LF count as blank. Any other character, including other whitespace,
	 * makes the input non-empty.
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmail(String email) {
		// The trim is used only for the blank test. The matcher runs on the untrimmed string, so
		// leading or trailing spaces make the match fail.
		return (email != null && email.trim().length() != 0) ? emailer.matcher(email).matches() : false;
	}

	/**
	 * Any exception returns defValue. This covers null, "12.5", and values outside the int range.
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * Goes through toString, so the Integer 7 gives 7, but the Double 7.0 becomes "7.0", fails to
	 * parse, and gives 0.
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * Failure returns 0, so an input of "0" cannot be told apart from a bad one.
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * parseBoolean is true only for "true" in any letter case. Null and every other string give
	 * false.
	 */
	public static boolean toBool(String b) {
		try {
			return Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 拼接带标题的url
	 * 
	 * @param values
	 * @return
	 */
	public static String getUrlByParams(String... values) {
		String url = "";
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				url += "userId=" + values[i];
			} else if (i == 1) {
				url += "&pageIndex=" + values[i];
			} else if (i == 2) {
				url += "&maxId=" + values[i];
			} else if (i == 3) {
				url += "&pageSize=" + values[i];
			} else if (i == 4) {
				url += "&groupId=" + values[i];
			} else if (i == 5) {
				url += "&title=" + values[i];
			} else if (i == 6) {
				url += "&subjectId=" + values[i];
			} else if (i == 7) {
				url += "&knowledgeId=" + values[i];
			} else if (i == 8) {
				url += "&knowledgePointId=" + values[i];
			} else if (i == 9) {
				url += "&validateCode=" + values[i];
			}
		}
		return url;
	}

	/**
	 * 拼接不带标题的url
	 * 
	 * @param values
	 * @return
	 */
	public static String getUrlByParamsNoTutle(String... values) {
		String url = "";
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				url += "userId=" + values[i];
			} else if (i == 1) {
				url += "&pageIndex=" + values[i];
			} else if (i == 2) {
				url += "&maxId=" + values[i];
			} else if (i == 3) {
				url += "&pageSize=" + values[i];
			} else if (i == 4) {
				url += "&groupId=" + values[i];
			} else if (i == 5) {
				url += "&subjectId=" + values[i];
			} else if (i == 6) {
				url += "&knowledgeId=" + values[i];
			} else if (i == 7) {
				url += "&knowledgePointId=" + values[i];
			} else if (i == 8) {
				url += "&validateCode=" + values[i];
			}
		}
		return url;
	}
	
	/**
	 * 全国同步试卷-列表
	 * @param values
	 * @return
	 */
	public static String getTestPagersUrlByParams(String... values){
		String url="";
		for (int i = 0; i < values.length; i++) {
			if (i==0) {
				url+="userId="+values[i];
			}else if (i==1) {
				url+="&pageIndex="+values[i];
			}else if (i==2) {
				url+="&maxId="+values[i];
			}else if (i==3) {
				url+="&pageSize="+values[i];
			}else if (i==4) {
				url+="&groupId="+values[i];
			}else if (i==5) {
				url+="&subjectId="+values[i];
			}else if (i==6) {
				url+="&validateCode="+values[i];
			}else if (i==7) {
				url+="&title="+values[i];
			}
		}
		return url;
	}
	
	/**
	 * 全国同步试卷-搜索
	 * @param values
	 * @return
	 */
	public static String getTestPagersSearchUrlByParams(String... values){
		String url="";
		for (int i = 0; i < values.length; i++) {
			if (i==0) {
				url+="userId="+values[i];
			}else if (i==1) {
				url+="&pageIndex="+values[i];
			}else if (i==2) {
				url+="&maxId="+values[i];
			}else if (i==3) {
				url+="&pageSize="+values[i];
			}else if (i==4) {
				url+="&groupId="+values[i];
			}else if (i==5) {
				url+="&subjectId="+values[i];
			}
			else if (i==6) {
				url+="&validateCode="+values[i];
			}
		}
		return url;
	}

	/**
	 * 错题本-列表
	 * 
	 * @param values
	 * @return
	 */
	public static String getWrongBookUrlByParams(String... values) {
		String url = "";
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				url += "userId=" + values[i];
			} else if (i == 1) {
				url += "&id=" + values[i];
			} else if (i == 2) {
				url += "&summary=" + values[i];
			} else if (i == 3) {
				url += "&startTime=" + values[i];
			} else if (i == 4) {
				url += "&endTime=" + values[i];
			} else if (i == 5) {
				url += "&gradeId=" + values[i];
			}else if (i == 6) {
				url += "&subjectId=" + values[i];
			}else if (i == 7) {
				url += "&knowledgeId=" + values[i];
			}else if (i == 8) {
				url += "&knowledgePointId=" + values[i];
			}else if (i == 9) {
				url += "&validateCode=" + values[i];
			} 
		}
		return url;
	}
	
	/**
	 * 错题本-搜索
	 * @param values
	 * @return
	 */
	public static String getWrongBookSearchUrlByParams(String... values) {
		String url = "";
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				url += "userId=" + values[i];
			} else if (i == 1) {
				url += "&id=" + values[i];
			} else if (i == 2) {
				url += "&startTime=" + values[i];
			} else if (i == 3) {
				url += "&endTime=" + values[i];
			} else if (i == 4) {
				url += "&gradeId=" + values[i];
			}else if (i == 5) {
				url += "&subjectId=" + values[i];
			}else if (i == 6) {
				url += "&knowledgeId=" + values[i];
			}else if (i == 7) {
				url += "&knowledgePointId=" + values[i];
			}else if (i == 8) {
				url += "&validateCode=" + values[i];
			} 
		}
		return url;
	}
	
	
	/**
	 * 
	 * 在WebView中显示 字符串转HTML文本
	 * 
	 * @param num
	 *            题号
	 * @param str
	 *            题目
	 * @return
	 */
	public static String setStringToHtmlStr(String num, String str) {
		String htmlHeader = "<html><body>";
		String htmlEnd = "</body></html>";
		// "[[path]]" becomes an img tag. Example: "a[[x.png]]b" gives a<img src="x.png"/>b. num is
		// placed directly before the text with no separator.
		String getStr = str.replace("[[", "<img src=\"").replace("]]", "\"/>");

		return htmlHeader + num + getStr + htmlEnd;
	}

}
