/*
 * Static helpers for network state, launching an installed app, reading whole files and streams as
 * text, and loading asset bitmaps. The file and asset helpers log their failures and return "" or
 * null instead of throwing.
 */
package com.insertad.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SystemUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which reports as unavailable.
		return info != null && info.isConnected();
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// A package that is not installed or has no launcher activity gives null here and is only
		// logged.
		if (intent == null) {
			Logger.log("SystemUtils.launchApp(无法启动)" + packageName);
			return;
		}
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 读出整个文件，读不到时返回 "" */
	public static String readFile(String path) {
		try {
			return readStream(new FileInputStream(path));
		} catch (IOException e) {
			Logger.error("SystemUtils.readFile() " + e);
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// yields ""; BaseActivity.loadList then fails to parse it and returns null.
			return "";
		}
	}

	/** 读出整个流（UTF-8）并关闭它 */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are collected first and decoded once at the end, so a UTF-8 character split
			// across two 4096-byte reads is still decoded correctly.
			for (int n; (n = in.read(buffer)) != -1;) {
				text.write(buffer, 0, n);
			}
			return text.toString("UTF-8");
		} finally {
			// Closes the stream even when reading fails, so the caller hands ownership of it to
			// this method.
			in.close();
		}
	}

	public static Bitmap loadAssetBitmap(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				// decodeStream returns null for data it cannot decode, so a null result can also
				// mean undecodable data.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error("SystemUtils.loadAssetBitmap() " + name + " " + e);
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundFromAsset(Context context, View view,
			String name) {
		// The asset is decoded again on every call; nothing is cached.
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				loadAssetBitmap(context, name)));
	}
}
