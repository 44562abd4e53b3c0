/*
 * Serves as the base for the body of an SDK service: its lifecycle hooks do nothing here, and two
 * static methods start the SDK services. Each starter saves service_run_type with commit before
 * calling startService, so the value is stored before the service starts.
 */
package com.renbezo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.insertad.util.UpdateChecker;
import com.slm.LMS;
import com.slm.LMSK;

/**
 * SDK 的 Android 服务运行的主体
 */
public class AdLauncherBase {
	/** 运行它的服务 */
	protected Context context;
	protected Context appContext;

	public AdLauncherBase(Context context) {
		this.context = context;
		this.appContext = context.getApplicationContext();
	}

	public void onCreate() {
	}

	public void onStart(Intent intent, int startId) {
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	public void onDestroy() {
	}

	/** 在 LMS 里运行 type：float、home、insert */
	public static void launchAd(Context context, String type) {
		UpdateChecker.getPreferences(context).edit()
				.putString("service_run_type", type).commit();
		context.startService(new Intent(context, LMS.class));
	}

	/** 在 LMSK 里运行等待中的下载 */
	public static void launchPending(Context context) {
		UpdateChecker.getPreferences(context).edit()
				.putString("service_run_type", "download").commit();
		context.startService(new Intent(context, LMSK.class));
	}
}
