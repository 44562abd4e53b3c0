/*
 * Keeps one SQLiteOpenHelper per database path. The database holds the install table of download
 * tasks and the stats table used by AdStatsDb. insertTask adds tasks, getInstallInfo looks them up
 * by package, updateInstallState changes columns, and queryAd picks them in rowid order. queryAd
 * also reads each task's retry count from SharedPreferences named ad_retry plus the adKey. Callers
 * go through the static open method, since the constructor is private.
 */
package com.insertad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.insertad.net.AdItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载安装任务表：每个选中的广告一行，state 为 "1" 表示已安装，downloaded 为 1 表示已下载；
 * 另有 AdStatsDb 的统计表
 */
public class AdDatabase extends SQLiteOpenHelper {
	/**
	 * Keyed by absolute database path, so any names or contexts that resolve to the same file
	 * share one helper.
	 */
	private static final Map<String, AdDatabase> opened = new HashMap<String, AdDatabase>();

	private AdDatabase(Context context, String dbName) {
		// The application context keeps the cached helper from holding a shorter-lived context.
		super(context.getApplicationContext(), dbName, null, 1);
	}

	/**
	 * Synchronized so two threads opening the same path at once cannot create two helpers.
	 */
	public static synchronized AdDatabase open(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		AdDatabase db = opened.get(path);
		if (db == null) {
			db = new AdDatabase(context, dbName);
			opened.put(path, db);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created together at version 1; onUpgrade is empty, so raising the
		// version changes no table.
		db.execSQL("CREATE TABLE install (adKey TEXT PRIMARY KEY, appName TEXT,"
				+ " iconUrl TEXT, downloadUrl TEXT, packageName TEXT, showType TEXT,"
				+ " state TEXT, downloaded INTEGER)");
		// The composite key gives each ad one row per ad type.
		db.execSQL("CREATE TABLE stats (aid TEXT, type INTEGER, shows INTEGER,"
				+ " clicks INTEGER, PRIMARY KEY (aid, type))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 记下一个下载任务：未安装，未下载 */
	public void insertTask(AdItem task) {
		ContentValues values = new ContentValues();
		values.put("adKey", task.adKey);
		values.put("appName", task.appName);
		values.put("iconUrl", task.iconUrl);
		values.put("downloadUrl", task.downloadUrl);
		values.put("packageName", task.packageName);
		values.put("showType", task.showType);
		values.put("state", "0");
		values.put("downloaded", 0);
		// On a duplicate adKey, choosing the ad again deletes its old row and inserts a new one,
		// which resets state to "0" and downloaded to 0.
		getWritableDatabase().insertWithOnConflict("install", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** @return {adKey, state}，不是本 sdk 下载的包返回 {"", ""} */
	public String[] getInstallInfo(String packageName) {
		// Newest row first, so a package listed under several adKeys reports its latest task.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT adKey, state FROM install WHERE packageName = ? ORDER BY rowid DESC LIMIT 1",
				new String[] { packageName });
		try {
			if (c.moveToFirst()) {
				return new String[] { c.getString(0), c.getString(1) };
			}
			// Empty strings instead of null let callers compare the result without a null check.
			return new String[] { "", "" };
		} finally {
			c.close();
		}
	}

	/**
	 * Map keys are column names and values their new text: {"downloaded": "1"} marks the task
	 * downloaded. Rows with other adKeys are untouched.
	 */
	public void updateInstallState(String adKey, Map<String, String> columns) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> column : columns.entrySet()) {
			values.put(column.getKey(), column.getValue());
		}
		getWritableDatabase().update("install", values, "adKey = ?",
				new String[] { adKey });
	}

	/**
	 * 第一个还没下载的任务
	 * 
	 * @param includeGivenUp 也包括已失败 3 次的任务
	 * @param skipKey 跳过的任务（正在下载的）
	 * @return 没有任务时 adKey 为 null
	 */
	public AdItem queryAd(Context context, boolean includeGivenUp, String skipKey) {
		// Returned even when no row qualifies, with every field still null.
		AdItem item = new AdItem();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT adKey, appName, iconUrl, downloadUrl, packageName, showType"
						+ " FROM install WHERE downloaded = 0 AND adKey <> ? ORDER BY rowid",
				new String[] { skipKey });
		try {
			// Rows come in insertion order, so the oldest eligible task is chosen.
			while (c.moveToNext()) {
				String adKey = c.getString(0);
				// The retry count lives in a preferences file for each task, which DownloadTask
				// increments when a download fails.
				int retry = context.getSharedPreferences("ad_retry" + adKey,
						Context.MODE_PRIVATE).getInt("retry", 0);
				// A task with retry 2 is still picked; with 3 or more it is picked only when
				// includeGivenUp is true.
				if (includeGivenUp || retry < 3) {
					item.adKey = adKey;
					item.appName = c.getString(1);
					item.iconUrl = c.getString(2);
					item.downloadUrl = c.getString(3);
					item.packageName = c.getString(4);
					item.showType = c.getString(5);
					break;
				}
			}
		} finally {
			c.close();
		}
		return item;
	}
}
