/*
 * Helper that reads the body of a Retrofit Response into a single string, mainly to log or parse
 * error replies.
 */
package com.quavito.oneloan.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit.client.Response;

public class ResponseUtils {

	/**
	 * 获取Response中的内容
	 */
	public static String getErrorContent(Response response) {
		String content = "";
		InputStream stream = null;
		BufferedReader reader = null;
		try {
			// A null response or body throws inside the try, is caught, and the method returns an
			// empty string.
			stream = response.getBody().in();
			reader = new BufferedReader(new InputStreamReader(stream));
			StringBuffer buf = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, so a two-line body "a" and "b" becomes
				// "ab". This still suits JSON parsing.
				buf.append(line);
			}
			content = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}
}
