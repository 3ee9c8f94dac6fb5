/*
 * Sends a multipart POST with eleven profile text fields, including mobile, validateCode and
 * summary, plus an optional file. It returns the response body as text on status 200 and an empty
 * string otherwise. An empty userPic sends text parts only. Any other value is opened as a file
 * path, and that part is placed between interestId and mobile.
 */
package com.bridalio.wkt.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.client.ClientProtocolException;

public class UploadFilePerson {

	public static String upLoadFiles(String url, String genderStr,
			String schoolIdStr, String schoolNameStr, String areaCodeStr,
			String areaNameStr, String gradeIdStr, String Interest,
			String userIdStr, String userPic, String mobile, String validateCode, String summary)
			throws ClientProtocolException, IOException {

		StringBuffer contentBuffer = null;
		contentBuffer = new StringBuffer();
		HttpClient httpClient = new HttpClient();

		// 通过以下方法可以模拟页面参数提交
		PostMethod httppost = new PostMethod(url);

		StringPart sp = new StringPart("gender", genderStr, "UTF-8");
		StringPart sp1 = new StringPart("schoolId", schoolIdStr, "UTF-8");
		StringPart sp2 = new StringPart("schoolName", schoolNameStr, "UTF-8");
		StringPart sp3 = new StringPart("areaCode", areaCodeStr, "UTF-8");
		StringPart sp4 = new StringPart("areaName", areaNameStr, "UTF-8");
		StringPart sp5 = new StringPart("userId", userIdStr, "UTF-8");
		StringPart sp6 = new StringPart("gradeId", gradeIdStr, "UTF-8");
		// The parameter Interest is sent under the field name interestId.
		StringPart sp7 = new StringPart("interestId", Interest, "UTF-8");
		StringPart sp8 = new StringPart("mobile", mobile, "UTF-8");
		StringPart sp9 = new StringPart("validateCode", validateCode, "UTF-8");
		StringPart sp10 = new StringPart("summary", summary, "UTF-8");
		httppost.getParams().setContentCharset("UTF-8");
		MultipartRequestEntity reqEntity;
		// Only the exact empty string skips the file. A null userPic reaches the else branch,
		// where new File(null) throws NullPointerException.
		if ("".equals(userPic)) {
			 reqEntity = new MultipartRequestEntity(new Part[] {
					sp, sp1, sp2, sp3, sp4, sp5, sp6, sp7, sp8,sp9,sp10 },
					httppost.getParams());
		}
		else {
			// A path that does not exist throws FileNotFoundException here, before the request is
			// sent.
			FilePart f = new FilePart("file", new File(userPic), null, "UTF-8");
			reqEntity = new MultipartRequestEntity(new Part[] {
					sp, sp1, sp2, sp3, sp4, sp5, sp6, sp7, f, sp8,sp9,sp10 },
					httppost.getParams());
		}
		
		
		 
		httppost.setRequestEntity(reqEntity);
		try {
			// There is no retry. Any exception from executeMethod propagates to the caller after
			// the finally block releases the connection.
			int result = httpClient.executeMethod(httppost);

			// 通过以下方法可以获得返回值
			if (HttpStatus.SC_OK == result) {
				InputStream in = httppost.getResponseBodyAsStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in, httppost.getResponseCharSet()));

				String inputLine = null;

				while ((inputLine = reader.readLine()) != null) {
					contentBuffer.append(inputLine);
					// Each line read is followed by the same appended text, including the last
					// one.
					contentBuffer.append("/n");
				}
				in.close();
			}
		} finally {
			httppost.releaseConnection();
		}

		return contentBuffer.toString();
	}
}
