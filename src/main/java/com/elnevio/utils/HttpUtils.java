/*
 * Both public calls funnel into request. The GET passes a null body, and the POST first joins the
 * map into a URL-encoded form string. request opens an HttpURLConnection with the given timeouts
 * in milliseconds, writes the form when there is one, treats any status other than 200 as failure,
 * and reads the whole body as UTF-8 text.
 */
package com.elnevio.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests for the worker threads: each returns the response body, or null on any failure,
 * and never throws.
 */
public class HttpUtils {

	public static String getWebContentByGet(String url, int connectTimeout, int readTimeout) {
		return request(url, null, connectTimeout, readTimeout);
	}

	public static String getWebContentByPost(String url, Map<String, String> form, int connectTimeout, int readTimeout) {
		StringBuilder sb = new StringBuilder();
		try {
			// Builds key=value pairs joined by '&', each side URL-encoded as UTF-8. A null value
			// becomes empty, so {a=1, b=null} gives a=1&b=. Order follows the map's iteration. A
			// null map throws here and also returns null.
			for (Map.Entry<String, String> entry : form.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return request(url, sb.toString(), connectTimeout, readTimeout);
	}

	// a null form makes a GET, otherwise the form is POSTed
	private static String request(String url, String form, int connectTimeout, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// Any status but 200, such as 201 or 204, yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return and the exception path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
