package com.renbezo;

import android.content.Context;

import com.insertad.net.HttpAdRequester;
import com.insertad.util.AdStatsDb;
import com.insertad.util.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报 AdStatsDb 里的展示数和点击数
 */
class UploadThread extends Thread {
	private final Context context;

	UploadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		JSONArray data = new JSONArray();
		try {
			for (String[] row : AdStatsDb.getAllCounts(context)) {
				JSONObject count = new JSONObject();
				count.put("aid", row[0]);
				count.put("type", row[1]);
				count.put("shows", row[2]);
				count.put("clicks", row[3]);
				data.put(count);
			}
		} catch (JSONException e) {
			Logger.error("UploadThread.run() " + e);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", data.toString());
		HttpAdRequester.post(context, 1, 3,
				"https://service.adhost.example:8808/upload.php", params,
				new AsyncRequestCallback() {
					@Override
					public void requestSuc(Object object) {
						Logger.log("UploadThread(上报成功)" + object);
					}
				});
	}
}
