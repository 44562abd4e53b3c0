package com.slm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.insertad.util.UpdateChecker;
import com.renbezo.AdLauncherBase;
import com.renbezo.DownloadService;
import com.renbezo.FloatService;
import com.renbezo.InsertAd;
import com.renbezo.StartPopupAd;

/**
 * SDK 的服务：按 service_run_type 运行悬浮窗、解锁广告、插屏广告或下载
 */
public class LMS extends Service {
	private AdLauncherBase body;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String type = UpdateChecker.getPreferences(this).getString("service_run_type", "");
		AdLauncherBase next = null;
		if (type.equals("float")) {
			next = FloatService.getInstance(this);
		} else if (type.equals("download")) {
			next = body instanceof DownloadService ? body : new DownloadService(this);
		} else if (type.equals("home")) {
			StartPopupAd homeAd = new StartPopupAd(this);
			homeAd.displayMode = 0;
			homeAd.requestAds();
		} else if (type.equals("insert")) {
			new InsertAd(this).fetchAds();
		}
		if (next == null) {
			return START_NOT_STICKY;
		}
		if (next != body) {
			body = next;
			body.onCreate();
		}
		return body.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (body != null) {
			body.onDestroy();
		}
		super.onDestroy();
	}
}
