/*
 * Performs blocking HTTP requests over HttpURLConnection and returns the whole body decoded as
 * UTF-8. Both public methods funnel into request, which rewrites the URL through localUrl, escapes
 * it, writes a form body when one is given and reads the reply. Every exception becomes null,
 * including the one getInputStream throws for an error status. Callers run it off the main thread,
 * as the activities do.
 */
package com.lanvatia.oral.xuedou.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP helper. Both requests return the reply body, or null on any failure.
 */
public class HttpUtil {

	/**
	 * Points the url at the server named by the system property "xuedou.server" (e.g.
	 * http://127.0.0.1:8080), keeping path and query; unchanged when the property is unset.
	 */
	public static String localUrl(String url) {
		String server = System.getProperty("xuedou.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		// Finds the first slash after the scheme and host and appends everything from there to the
		// server, e.g. "/api/x?id=1". A URL without a path keeps only the server.
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public static String sendGetRequest(String url) {
		return request(url, null);
	}

	/**
	 * POST with the params form-encoded in UTF-8.
	 */
	public static String sendRequestByPost(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			// A null list, or a null name or value, throws inside this try and the method returns
			// null.
			for (NameValuePair pair : params) {
				// The separator goes before every pair except the first, giving a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		return request(url, body.toString());
	}

	// 空格、控制字符与中文按 UTF-8 转义，如 name=小红 -> name=%E5%B0%8F%E7%BA%A2
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes, which Java holds as signed values, so every non-ASCII byte is
		// negative and the <= ' ' test escapes it. b & 0xff restores the unsigned value for the
		// two hex digits.
		for (byte b : url.getBytes("UTF-8")) {
			if (b <= ' ' || b == 127) {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	// GET when body is null, else POST
	private static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			// localUrl runs before escape, so the server override sees the unescaped URL.
			conn = (HttpURLConnection) new URL(escape(localUrl(url))).openConnection();
			// Any non-null body, even an empty one, makes the request a POST; an empty params list
			// therefore sends an empty form.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				// The body must be written and its stream closed before getInputStream, which
				// completes the request and reads the response.
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on success and on failure alike, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
