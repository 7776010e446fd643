package com.dawnwin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests to the update and monitor server.
 */
public class HttpReqUtils {

	private static final int TIMEOUT = 10000;

	/**
	 * POSTs the parameters as a form (application/x-www-form-urlencoded) and returns the
	 * answer's body.
	 *
	 * @param charset the form's and the answer's character set; null means UTF-8
	 * @throws IOException when the server can't be reached or answers with an error status
	 */
	public static String handleHttpPostReq(String url, Map<String, Object> params, String charset) throws Exception {
		String encoding = charset == null ? "UTF-8" : charset;
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), encoding));
			}
		}
		byte[] body = form.toString().getBytes(encoding);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					answer.write(buf, 0, n);
				}
				return answer.toString(encoding);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
