/*
 * Counts shows and clicks for each ad id within one ad type, in the stats table of zan_install.db.
 * Each instance is bound to one type at getInstance. row inserts a zero row first when none
 * exists, so the following UPDATE has a row to change. getAllCounts reads every type at once
 * without an instance.
 */
package com.insertad.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.insertad.net.AdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 每个广告、每种广告类型的展示数和点击数
 */
public class AdStatsDb {
	private final AdDatabase db;
	/**
	 * Kept as text because it is bound as a SQL argument; the INTEGER column's affinity stores it
	 * as a number.
	 */
	private final String type;

	private AdStatsDb(AdDatabase db, int type) {
		this.db = db;
		this.type = String.valueOf(type);
	}

	public static AdStatsDb getInstance(Context context, int type) {
		return new AdStatsDb(AdDatabase.open(context, "zan_install.db"), type);
	}

	private SQLiteDatabase row(String aid) {
		SQLiteDatabase sql = db.getWritableDatabase();
		// OR IGNORE leaves an existing row and its counts as they are; only a new aid and type
		// pair starts at 0 shows and 0 clicks.
		sql.execSQL("INSERT OR IGNORE INTO stats VALUES (?, ?, 0, 0)",
				new Object[] { aid, type });
		return sql;
	}

	/** 展示数 +1 */
	public void recordShow(AdItem item) {
		// Increments in SQL, so a row with 4 shows becomes 5 without being read first.
		row(item.id).execSQL(
				"UPDATE stats SET shows = shows + 1 WHERE aid = ? AND type = ?",
				new Object[] { item.id, type });
	}

	/** @return {展示数, 点击数} */
	public int[] getCounts(String aid) {
		Cursor c = db.getReadableDatabase().rawQuery(
				"SELECT shows, clicks FROM stats WHERE aid = ? AND type = ?",
				new String[] { aid, type });
		try {
			// A pair never recorded reads as {0, 0}.
			return c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1) }
					: new int[] { 0, 0 };
		} finally {
			c.close();
		}
	}

	/** 保存点击数 {"click": n} */
	public void saveCounts(String aid, Map<String, Integer> counts) {
		// Overwrites clicks with the given total instead of adding to it; shows are left as they
		// are.
		row(aid).execSQL("UPDATE stats SET clicks = ? WHERE aid = ? AND type = ?",
				new Object[] { counts.get("click"), aid, type });
	}

	/** 所有类型的统计：{aid, type, 展示数, 点击数} */
	public static List<String[]> getAllCounts(Context context) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = AdDatabase.open(context, "zan_install.db").getReadableDatabase().rawQuery(
				"SELECT aid, type, shows, clicks FROM stats", null);
		try {
			while (c.moveToNext()) {
				// All four columns, including the numbers, are read as strings.
				rows.add(new String[] { c.getString(0), c.getString(1),
						c.getString(2), c.getString(3) });
			}
		} finally {
			c.close();
		}
		return rows;
	}
}
