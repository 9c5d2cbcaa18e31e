package com.syvitia.engine.platform.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetTool {
	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		inputStream.close();
		return outputStream.toByteArray();
	}

	/**
	 * Posts the parameters as a form. The values go as they are: callers encode them. Returns the
	 * body of a 200 answer, or null on any other answer or failure.
	 */
	public static String httpPost(String url, Map<String, String> params) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (content.length() > 0) {
				content.append("&");
			}
			content.append(entry.getKey()).append("=").append(entry.getValue());
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(content.toString().getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return new String(readStream(conn.getInputStream()), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
