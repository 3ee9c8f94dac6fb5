/*
 * Downloads an image over HTTP and decodes it into an Android Bitmap, retrying attempts that fail.
 * Each attempt builds a new client through getHttpClient and a new GET through getHttpGet, then
 * releases that GET's connection in a finally block whether the attempt succeeded or threw.
 * Connecting and reading both use 20000 ms timeouts.
 */
package com.bridalio.wkt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * http回调工具类
 * 
 */
public class HttpReplyUtils {
	public static final String UTF_8 = "UTF-8";
	public static final String DESC = "descend";// 降序
	public static final String ASC = "ascend";// 升序

	/**
	 * Both catch branches in getNetBitmap share this attempt cap. With 3, a URL that keeps failing
	 * is tried three times, with about one second of sleep after the first and second failures.
	 */
	private static final int RETRY_TIME = 3;
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	/**
	 * 根据URL获得图片
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getNetBitmap(String url) throws Exception {
		int time = 0;
		Bitmap image = null;
		do {

			GetMethod httpGet = null;
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, null, null);
				httpClient.executeMethod(httpGet);
				InputStream instream = httpGet.getResponseBodyAsStream();
				// decodeStream returns null when the body is not a decodable image. That null is
				// returned without a retry, because the break below still runs.
				image = BitmapFactory.decodeStream(instream);
				instream.close();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					e.printStackTrace();
					break;
				}
				continue;
			} finally {
				// 释放连接
				httpGet.releaseConnection();
				httpGet = null;
			}
		} while (time < RETRY_TIME);
		return image;
	}

	/**
	 * 获取HttpClient
	 * 
	 * @return
	 */
	private static HttpClient getHttpClient() {

		// HttpClient对象
		HttpClient httpClient = new HttpClient();
		// 设置Cookie策略
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置重试连接策略
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		// 设置连接超时
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
		// 设置读取数据超时
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		// 设置字符集
		httpClient.getParams().setContentCharset(UTF_8);

		return httpClient;
	}

	/**
	 * 获取HttpGet
	 * 
	 * @return
	 */
	private static GetMethod getHttpGet(String url, String cookie, String userAgent) {

		GetMethod httpGet = new GetMethod(url);
		// 设置读取数据超时
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);

		return httpGet;
	}

}
