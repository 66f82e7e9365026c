/*
 * Blocking HTTP helpers over HttpURLConnection, with a 10 s connect timeout and a 20 s read
 * timeout. Both request methods first pass the URL through encodeUrl, which percent-encodes only
 * characters not allowed in a URL. GET reads the whole body through readStream and decodes it as
 * UTF-8. POST sends a form body and returns the open response stream, which the caller must read
 * and close. Failures surface as IOException.
 */
package com.brivanex.CPublic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 和服务器通讯：GET 取回字符串，表单 POST 取回输出流。出错时抛出异常，调用的地方按失败处理。
 */
public class CUtility {

	/**
	 * GET 请求，返回 UTF-8 字符串。
	 * 调用的地方直接拼地址，参数值没有编码（中文、空格等），这里只把地址里不合法的字符按 UTF-8 编码，
	 * 已经编码过的 %XX 保持原样。
	 */
	public static String sendGetRequestAndGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("GET");
		try {
			// getInputStream throws an IOException for error status codes, so callers see those as
			// failures too.
			return new String(readStream(conn.getInputStream()), "UTF-8");
		} finally {
			// disconnect runs even when reading throws; on success, readStream has already closed
			// the stream.
			conn.disconnect();
		}
	}

	/**
	 * POST 表单（application/x-www-form-urlencoded，参数按 encoding 编码），返回服务器的输出流。
	 */
	public static InputStream getInputStreamByPost(String url, Map<String, String> params, String encoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value still writes "key=". For example, {a: "x y", b: null} in UTF-8
				// gives "a=x+y&b=". Pairs follow the map's iteration order.
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), encoding));
				}
			}
		}
		byte[] data = sb.toString().getBytes(encoding);

		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		// The fixed length equals the encoded byte count, so the body is sent without chunking.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(data);
		} finally {
			os.close();
		}
		// The connection is left open here because the caller owns the returned stream.
		return conn.getInputStream();
	}

	/**
	 * 读完输入流并关闭。
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			// The input is closed even when a read fails.
			inStream.close();
		}
		return outStream.toByteArray();
	}

	// 只编码地址里不合法的字符（中文、空格、引号等，按 UTF-8）；# 也编码，接口地址不带锚点，出现的 # 只会是参数值里的
	private static String encodeUrl(String url) throws IOException {
		// Letters, digits and these characters pass through unchanged; '%' and '#' are not in the
		// list.
		String sLegal = "-_.~!*'();:@&=+$,/?";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || sLegal.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else {
				int iEnd = i + 1;
				// A high surrogate takes the next char with it, so the pair is encoded as one
				// UTF-8 sequence.
				if (Character.isHighSurrogate(c) && iEnd < url.length()) {
					iEnd++;
				}
				for (byte b : url.substring(i, iEnd).getBytes("UTF-8")) {
					// Each byte becomes %XX in upper-case hex: a space gives %20, and the
					// character 中 gives %E4%B8%AD.
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
				// This skips the low surrogate already consumed, and the loop's i++ then moves
				// past it.
				i = iEnd - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
