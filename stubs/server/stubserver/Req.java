// Stand-in for the app's HTTP service, written for this project: one parsed request.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Query and body parameters of one request. Names are matched without case (the app sends both
 * userId and userID); body values win over query values; the text "null" counts as absent.
 */
final class Req {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	final String path;
	/** http://host:port as the client reached us, prefixed to the paths we hand out */
	final String base;
	private final Map<String, String> params = new HashMap<String, String>();
	/** multipart file parts: field name to bytes */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Req(HttpExchange ex) throws IOException {
		path = ex.getRequestURI().getRawPath();
		base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, false);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			parseForm(new String(body, LATIN1), true);
		}
	}

	/** The value, or "" when missing or the text "null". */
	String get(String name) {
		String v = params.get(name.toLowerCase());
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	int num(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void parseForm(String s, boolean plusIsSpace) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k, plusIsSpace).toLowerCase(), decode(v, plusIsSpace));
		}
	}

	/** %XX and raw UTF-8 bytes (seen here as Latin-1 chars) both become UTF-8 text. */
	private static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				out.write(' ');
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(UTF8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), UTF8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Splits a multipart/form-data body into text fields and file parts. */
	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, LATIN1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int next = text.indexOf("\r\n" + delim, start);
			if (next < 0) {
				break;
			}
			String part = text.substring(start, next);
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd >= 0) {
				String head = part.substring(0, headEnd);
				String data = part.substring(headEnd + 4);
				String name = attr(head, "name");
				if (name != null) {
					if (attr(head, "filename") != null) {
						files.put(name, data.getBytes(LATIN1));
					} else {
						params.put(name.toLowerCase(), new String(data.getBytes(LATIN1), UTF8));
					}
				}
			}
			pos = next + 2;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
