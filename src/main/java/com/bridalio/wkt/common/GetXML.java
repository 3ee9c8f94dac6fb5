/*
 * Sends blocking HTTP GET and POST requests and returns the response body as a string, or null
 * when anything throws. Both share open(), which percent-encodes the URL through escape() and sets
 * the timeouts. They also share readBody(), which buffers the whole stream before decoding it. The
 * connection is disconnected in finally on every path.
 */
package com.bridalio.wkt.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP helper; returns the response body, or null on any failure.
 * Callers run it on worker threads. The server answers JSON despite the name.
 */
public final class GetXML {

	/**
	 * Milliseconds, so both the connect and read timeouts are 20 s.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_READ = 20000;

	private GetXML() {
	}

	/** HTTP GET; the body is decoded with the given charset. */
	public static String doGet(String url, String encoding) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readBody(conn, encoding);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** HTTP POST of the pairs as a UTF-8 form body. */
	public static String doPost(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				// The '&' goes only between pairs; a value "a b" becomes "content=a+b", since
				// URLEncoder turns a space into '+'.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				body.append('=');
				// A null value is sent as "name=" with nothing after it.
				if (pair.getValue() != null) {
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The fixed length lets the body stream without buffering and must equal the byte
			// count exactly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readBody(conn, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_READ);
		return conn;
	}

	private static String readBody(HttpURLConnection conn, String encoding) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), encoding);
		} finally {
			in.close();
		}
	}

	// Callers put raw user text into query strings: percent-encode what a URL cannot carry
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Escapes control characters and space (up to 0x20), DEL and all non-ASCII (0x7f and
			// up), and the listed characters. '%', '&', '=' and '?' pass through, so existing
			// escapes and query separators survive; a space becomes "%20".
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				int end = i + 1;
				// A surrogate pair is encoded together so UTF-8 yields one four-byte sequence; the
				// i = end - 1 step then skips the low surrogate.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// The & 0xff mask makes the byte unsigned, so a byte of -24 prints as "E8"
					// rather than a negative number.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
