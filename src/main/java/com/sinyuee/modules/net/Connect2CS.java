/*
 * Builds a URL-encoded form body from key and value pairs and posts it as UTF-8, giving back the
 * reply text, or an empty string when any step throws. The pairs stay in the builder after a post,
 * so a later post2 on the same instance sends them again along with any added since.
 */
package com.sinyuee.modules.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Connect2CS {

	private final StringBuilder params = new StringBuilder();

	public void addParam(String key, String value) {
		try {
			// Puts "&" only between pairs: adding a=1 then b=2 gives a=1&b=2.
			if (params.length() > 0) {
				params.append("&");
			}
			params.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addParam(String key, int value) {
		addParam(key, String.valueOf(value));
	}

	/** 以UTF-8表单方式提交参数，返回服务器的应答；失败时返回空串 */
	public String post2(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(params.toString().getBytes("UTF-8"));
			os.close();
			// An HTTP error status makes getInputStream throw, so such replies also end in the
			// empty string.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int length;
			while ((length = is.read(buf)) != -1) {
				body.write(buf, 0, length);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
