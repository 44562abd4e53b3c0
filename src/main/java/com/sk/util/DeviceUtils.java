package com.sk.util;

import android.app.ActivityManager;
import android.content.Context;

import com.insertad.util.UpdateChecker;

import java.util.List;

public class DeviceUtils {

	/** 前台的应用包名，没有时返回 "" */
	@SuppressWarnings("deprecation")
	public static String getPopName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	/** 本应用在前台 */
	public static boolean IsForeground(Context context) {
		return context.getPackageName().equals(getPopName(context));
	}

	/** 插屏广告正在显示 */
	public static boolean isInsertBlocked(Context context) {
		return UpdateChecker.getPreferences(context).getBoolean("insert_is_show", false);
	}
}
