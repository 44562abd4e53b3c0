/*
 * Turns server JSON into an AdList, an AdConfig, or an ErrorResult when the root has an error key.
 * Both methods check for error first, so an error reply never reaches field parsing. A missing
 * required field surfaces as JSONException, which HttpAdRequester.fetch and BaseActivity.loadList
 * catch.
 */
package com.insertad.net;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器的回答：{"ads":[...],"size":N}、配置，或者 {"error":"..."}
 */
public class AdParser {

	public Object parseAds(Context context, String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		if (root.has("error")) {
			// The raw reply becomes the detail, which is kept for the log.
			return new ErrorResult(root.getString("error"), json);
		}
		JSONArray ads = root.getJSONArray("ads");
		AdList list = new AdList();
		list.items = new AdItem[ads.length()];
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			AdItem item = new AdItem();
			// id is required: a missing id throws JSONException and fails the whole list. The
			// other fields default to empty strings.
			item.id = ad.getString("id");
			item.name = ad.optString("name");
			item.icon = ad.optString("icon");
			item.intro = ad.optString("intro");
			item.packageName = ad.optString("package");
			item.appUrl = ad.optString("appurl");
			item.bigPic = ad.optString("bigpic");
			// Defaults to "0" instead of the empty string.
			item.isLock = ad.optString("islock", "0");
			list.items[i] = item;
		}
		list.count = list.items.length;
		// size is the server's total; without it the total equals the number received, e.g. 10 for
		// 10 ads.
		list.totalSize = root.optInt("size", list.count);
		return list;
	}

	public Object parseConfig(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		if (root.has("error")) {
			return new ErrorResult(root.getString("error"), json);
		}
		AdConfig config = new AdConfig();
		// status and types are required and throw when missing; frequency and time_interval
		// default to empty strings.
		config.status = root.getBoolean("status");
		config.frequency = root.optString("frequency");
		config.timeInterval = root.optString("time_interval");
		JSONArray types = root.getJSONArray("types");
		config.types = new String[types.length()];
		for (int i = 0; i < types.length(); i++) {
			config.types[i] = types.getString(i);
		}
		return config;
	}
}
