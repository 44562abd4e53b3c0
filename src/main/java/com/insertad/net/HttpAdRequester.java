/*
 * Sends a form-encoded POST on a new background thread for each call and retries network failures.
 * It parses the reply according to kind and delivers the result to an AdCallback on the main
 * thread. post starts the thread, fetch loops over attempts and picks the parser, and postForm
 * does one HTTP round trip. The callback receives the parsed object, the raw text or an
 * ErrorResult.
 */
package com.insertad.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.insertad.util.Logger;
import com.insertad.util.SystemUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * 在后台线程以表单 POST 请求服务器，解析后在主线程交给回调
 */
public class HttpAdRequester {
	/** 回答的种类：广告列表 */
	private static final int KIND_ADS = 0;
	/** 回答的种类：原文 */
	private static final int KIND_TEXT = 1;

	/** 请求广告列表 */
	public static void request(Context context, String url,
			Map<String, String> params, AdCallback callback) {
		// Ad lists get a single attempt, so a network failure is reported at once.
		post(context, KIND_ADS, 1, url, params, callback);
	}

	/**
	 * @param kind 1 回答原文，2 配置 AdConfig
	 * @param tries 得到 ErrorResult 之前尝试的次数
	 */
	public static void post(final Context context, final int kind,
			final int tries, final String url, final Map<String, String> params,
			final AdCallback callback) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread called
		// post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Object result = fetch(context, kind, tries, url, params);
				handler.post(new Runnable() {
					public void run() {
						callback.onResponse(result);
					}
				});
			}
		}.start();
	}

	private static Object fetch(Context context, int kind, int tries,
			String url, Map<String, String> params) {
		// Only IOException loops. With tries = 3, network errors on attempts 1 and 2 retry and a
		// third error returns the ErrorResult; tries of 0 or 1 means one attempt.
		for (int attempt = 1;; attempt++) {
			try {
				Logger.log("HttpAdRequester " + url + " " + params);
				String text = postForm(url, params);
				if (kind == KIND_TEXT) {
					return text;
				}
				AdParser parser = new AdParser();
				// Any kind other than KIND_ADS is parsed as a config here; KIND_TEXT has already
				// returned.
				return kind == KIND_ADS ? parser.parseAds(context, text)
						: parser.parseConfig(text);
			} catch (JSONException e) {
				// A bad reply is returned at once, without another attempt.
				return new ErrorResult("数据错误", url + " " + e);
			} catch (IOException e) {
				if (attempt >= tries) {
					return new ErrorResult("网络连接失败", url + " " + e);
				}
			}
		}
	}

	private static String postForm(String url, Map<String, String> params)
			throws IOException {
		StringBuilder body = new StringBuilder();
		// Null params send an empty body. Each key and value is URL-encoded as UTF-8 and pairs are
		// joined with &, so {a: "1", b: "x y"} becomes a=1&b=x+y, in the map's iteration order.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s to connect and 15 s per read, so a stalled server ends in an IOException that
			// fetch can retry.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 reply becomes an IOException, so fetch treats it like a network failure
			// and retries it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return SystemUtils.readStream(conn.getInputStream());
		} finally {
			// Runs after success and after failure.
			conn.disconnect();
		}
	}
}
