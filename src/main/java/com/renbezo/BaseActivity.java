/*
 * Holds the state and helpers shared by the splash and insert ad screens: preference-backed
 * config, ad lists saved under the app's files directory, show counters for each ad and the
 * hand-off of a chosen ad to download. Lists are written by FloatService.saveData and read back
 * through AdParser.parseAds, so a missing or broken file gives null. adData is static, so every
 * instance sees the list loaded last.
 */
package com.renbezo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.insertad.adapter.AdAdapter;
import com.insertad.net.AdConfig;
import com.insertad.net.AdItem;
import com.insertad.net.AdList;
import com.insertad.net.AdParser;
import com.insertad.util.AdDatabase;
import com.insertad.util.SystemUtils;
import com.insertad.util.UpdateChecker;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;

/**
 * 开屏广告和插屏广告的共同部分（不是 Android 的 Activity）
 */
public class BaseActivity {
	public Context context;
	protected SharedPreferences prefs;
	/** 开屏广告和插屏广告共用的广告列表 */
	protected static AdList adData;
	protected AdList bindData;
	protected AdAdapter adapter;
	protected Dialog dialog;
	protected boolean showing;
	protected boolean adsEnabled;
	protected int page = 1;

	public BaseActivity(Context context) {
		this.context = context;
		this.prefs = UpdateChecker.getPreferences(context);
	}

	/** 配置里是否开启了这种广告 */
	public static boolean isOpenTheType(Context context, String type) {
		String types = UpdateChecker.getPreferences(context).getString("open_types", "");
		// Entries must match exactly: "1,6" opens "6" but not "16". An empty setting splits to one
		// empty string, so no real type matches.
		return Arrays.asList(types.split(",")).contains(type);
	}

	boolean isType1Open() {
		return isOpenTheType(context, "1");
	}

	boolean isType6Open() {
		return isOpenTheType(context, "6");
	}

	/** 还没有保存过广告，或者推荐的应用装好了：要重新获取广告 */
	boolean isUpdateDue() {
		// True when zan_addata is missing or the change flag is set; the flag is only read here,
		// not cleared.
		return !new File(context.getFilesDir(), "zan_addata").exists()
				|| prefs.getBoolean("change", false);
	}

	void saveAdConfig(AdConfig config) {
		// Types are joined with commas, the form isOpenTheType splits.
		prefs.edit().putBoolean("status", config.status)
				.putString("frequency", config.frequency)
				.putString("time_interval", config.timeInterval)
				.putString("open_types", TextUtils.join(",", config.types)).commit();
	}

	void saveAds() {
		FloatService.saveData(context, "/zan_addata", adData);
	}

	boolean loadLocalAds(boolean seeded) {
		adData = loadList("/zan_addata");
		// adData is overwritten even on failure, with null or the empty list; the method then
		// reports false and leaves the adapter as it was.
		if (adData == null || adData.items.length < 1) {
			return false;
		}
		adapter = new AdAdapter(this, adData);
		return true;
	}

	void saveBindAds() {
		FloatService.saveData(context, "/zan_binddata", bindData);
	}

	void loadBindAds() {
		bindData = loadList("/zan_binddata");
	}

	private AdList loadList(String name) {
		try {
			Object list = new AdParser().parseAds(context,
					SystemUtils.readFile(context.getFilesDir() + name));
			// An ErrorResult, such as a saved error reply, counts as no list.
			return list instanceof AdList ? (AdList) list : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private SharedPreferences showRecord(String aid) {
		// One preferences file per ad id, so clearShowRecord wipes every key for that ad at once.
		return context.getSharedPreferences("show_record" + aid, Context.MODE_PRIVATE);
	}

	void incrementShowRecord(String key, String aid) {
		// Reads, adds one and commits: a count of 2 becomes 3.
		showRecord(aid).edit().putInt(key, getShowRecord(key, aid) + 1).commit();
	}

	int getShowRecord(String key, String aid) {
		return showRecord(aid).getInt(key, 0);
	}

	void clearShowRecord(String aid) {
		showRecord(aid).edit().clear().commit();
	}

	/** 用户选中了一个广告：记下下载任务，交给 DownloadService */
	void startDown(AdItem item, int type) {
		// Copies fields from ad naming to task naming; isLock becomes showType and intro becomes
		// tickerText.
		AdItem task = new AdItem();
		task.adKey = item.id;
		task.appName = item.name;
		task.iconUrl = item.icon;
		task.downloadUrl = item.appUrl;
		task.packageName = item.packageName;
		task.showType = item.isLock;
		task.tickerText = item.intro;
		// Written before the task is queued and the service started; insertTask replaces any
		// earlier row with this adKey.
		AdDatabase.open(context, "zan_install.db").insertTask(task);
		// Records the ad type that led to this package, keyed by package name.
		context.getSharedPreferences("install_type", Context.MODE_PRIVATE).edit()
				.putInt(task.packageName, type).commit();
		// The ticker text goes into the same ad_retry file that holds the task's retry count.
		context.getSharedPreferences("ad_retry" + task.adKey, Context.MODE_PRIVATE)
				.edit().putString("tickerText", task.tickerText).commit();
		DownloadService.taskQueue.add(task);
		// Starts the service in download mode only after the task is in both the table and the
		// queue.
		AdLauncherBase.launchPending(context);
	}

	void onStop() {
		showing = false;
	}

	void onDestroy() {
		dialog = null;
	}
}
