/*
 * Builds a signed GET request, sends it and returns the reply body as UTF-8 text. Parameters are
 * sorted by key, so the signature text and the query string list them in the same order. The
 * signature uses raw values, while the query uses URL-encoded ones. Non-200 replies and I/O errors
 * surface as exceptions.
 */
package com.la.service.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Calls the Dianping open API: signs the parameters and returns the reply body.
 */
public class DaZhongApiTool
{

	/**
	 * sign = upper-case hex SHA-1 of appKey + each key and value sorted by key + secret.
	 * Throws on any failure; the caller catches.
	 */
	public static String requestApi(String url, String appKey, String secret,
			Map<String, String> params) throws Exception
	{
		// TreeMap orders keys by String natural order. For {b=2, a=1} with appKey K and secret S,
		// the signed text is "Ka1b2S" and the query tail is "&a=1&b=2".
		Map<String, String> sorted = new TreeMap<String, String>(params);
		StringBuilder sign = new StringBuilder(appKey);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
		{
			sign.append(e.getKey()).append(e.getValue());
			query.append('&').append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		sign.append(secret);
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(
				sign.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			// Masking to 0..255 and %02X gives two upper-case digits per byte, so the 20-byte
			// SHA-1 becomes 40 characters.
			hex.append(String.format("%02X", b & 0xff));
		}
		// The query already begins with '&', so it appends directly after the sign value.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?appkey="
				+ URLEncoder.encode(appKey, "UTF-8") + "&sign=" + hex + query)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try
		{
			// Any code other than 200 is thrown before the body is read; the finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered, then decoded as UTF-8 whatever charset the reply
			// declares.
			return new String(out.toByteArray(), "UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}
}
