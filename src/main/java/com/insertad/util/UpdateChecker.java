/*
 * Provides access to the SDK's zan_sdk preferences and checks the change flag that says ads must
 * be fetched again. It also downloads an image in a blocking call.
 */
package com.insertad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class UpdateChecker {

	/** SDK 的唯一配置文件 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("zan_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * 推荐的应用装好以后 change 被置位：广告要重新获取
	 * 
	 * @param clear 读完后清除
	 */
	public static boolean checkKitUpdate(Context context, boolean clear) {
		SharedPreferences prefs = getPreferences(context);
		boolean change = prefs.getBoolean("change", false);
		// Writes only when the flag is set, so reading an unset flag with clear costs no write;
		// commit finishes the write before returning.
		if (change && clear) {
			prefs.edit().putBoolean("change", false).commit();
		}
		return change;
	}

	/** 下载一张图片，失败时返回 null */
	public static Bitmap downloadBitmap(String url) {
		try {
			// The network I/O runs on the calling thread, so this must not be called on the main
			// thread.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error("UpdateChecker.downloadBitmap() " + url + " " + e);
			return null;
		}
	}
}
