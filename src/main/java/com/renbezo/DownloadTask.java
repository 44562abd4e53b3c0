/*
 * Downloads one apk to the root of external storage and drives the DownloadService notifications
 * and bookkeeping around it. onPreExecute marks the task as running and shows 0%. doInBackground
 * streams the file, publishes only changed percentages and shows the completion notification.
 * onPostExecute clears the running mark and removes the task from the queue. It then either flags
 * the row downloaded and restarts pending downloads, or counts a retry and sets an alarm.
 * Progress, the apk path and the output stream are written to fields of the service, not kept in
 * the task.
 */
package com.renbezo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.insertad.net.AdItem;
import com.insertad.util.AdDatabase;
import com.insertad.util.Logger;
import com.slm.LMR;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;

/**
 * 把一个 apk 下载到外部存储，以 url 的文件名保存
 */
@SuppressWarnings("deprecation")
class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	final DownloadService service;
	private final String url;
	private final String adKey;
	private final String appName;
	private final int retryCount;
	private final String tickerText;
	private final String iconUrl;
	private final String packageName;
	private final String showType;
	private final int notificationId;

	DownloadTask(DownloadService service, String url, String adKey,
			String appName, int retryCount, String tickerText, String iconUrl,
			String packageName, String showType) {
		this.service = service;
		this.url = url;
		this.adKey = adKey;
		this.appName = appName;
		this.retryCount = retryCount;
		this.tickerText = tickerText;
		this.iconUrl = iconUrl;
		this.packageName = packageName;
		this.showType = showType;
		// adKey must be a decimal integer or construction throws NumberFormatException; the same
		// number identifies both the notification and the running task.
		this.notificationId = Integer.parseInt(adKey);
	}

	/**
	 * run_task/id holds the id of the download in progress, or -1 when there is none.
	 */
	private void setRunTask(int id) {
		service.context.getSharedPreferences("run_task", Context.MODE_PRIVATE)
				.edit().putInt("id", id).commit();
	}

	@Override
	protected void onPreExecute() {
		Logger.log("DownloadTask(开始下载)" + packageName + " " + url);
		setRunTask(notificationId);
		service.progress = 0;
		service.progressText = "0%";
		service.showProgressNotification(notificationId, service.progressText,
				appName, tickerText, iconUrl, showType);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(Environment.getExternalStorageDirectory(),
				url.substring(url.lastIndexOf('/') + 1));
		// Set before the transfer starts, so it names the target file even when the download then
		// fails.
		service.apkPath = file.getPath();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 reply is handled like any I/O failure: the partial file is deleted and the
			// task reports false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			service.outputStream = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				service.outputStream.write(buffer, 0, n);
				done += n;
				// done is a long, so done * 100 cannot overflow on large files; 512000 of 2048000
				// bytes gives 25. An unknown length (-1) keeps the percentage at 0.
				int percent = length > 0 ? (int) (done * 100 / length) : 0;
				// Publishing only when the whole percentage changes limits the notification to
				// about 100 updates per download.
				if (percent != service.progress) {
					service.progress = percent;
					publishProgress(percent);
				}
			}
			service.outputStream.close();
			in.close();
		} catch (IOException e) {
			Logger.error("DownloadTask(下载失败)" + url + " " + e);
			// Removes the partial file so a later retry starts from an empty file.
			file.delete();
			return false;
		}
		// Runs on the background thread, before onPostExecute updates the database.
		service.showCompleteNotification(notificationId, appName, tickerText,
				service.apkPath, iconUrl, showType);
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the main thread with the percentage just published.
		service.progressText = values[0] + "%";
		service.showProgressNotification(notificationId, service.progressText,
				appName, tickerText, iconUrl, showType);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// Cleared first, so the running mark is gone whichever branch follows.
		setRunTask(-1);
		// Iterator.remove drops every queued entry with this adKey without a
		// concurrent-modification error, even when startDown queued the same ad more than once.
		Iterator<AdItem> queued = DownloadService.taskQueue.iterator();
		while (queued.hasNext()) {
			if (adKey.equals(queued.next().adKey)) {
				queued.remove();
			}
		}
		if (done) {
			// Marks the row downloaded so queryAd no longer returns it, then starts the service
			// again in download mode.
			AdDatabase.open(service.context, "zan_install.db").updateInstallState(
					adKey, Collections.singletonMap("downloaded", "1"));
			AdLauncherBase.launchPending(service.context);
		} else {
			// Uses the retryCount given at construction: a task started with 2 stores 3, after
			// which queryAd skips it unless includeGivenUp.
			service.context.getSharedPreferences("ad_retry" + adKey,
					Context.MODE_PRIVATE).edit().putInt("retry", retryCount + 1).commit();
			service.cancelNotification(notificationId);
			setRetryAlarm();
		}
	}

	/** 稍后重试：类型 7 的闹钟 */
	private void setRetryAlarm() {
		Intent intent = new Intent();
		intent.setClass(service.context, LMR.class);
		intent.setAction("com.zan.action.ALARM_ACTION");
		intent.putExtra("type", 7);
		// The fixed request code 3 with FLAG_UPDATE_CURRENT gives every failed task the same
		// PendingIntent, so a newer failure replaces the pending alarm instead of adding a second
		// one.
		PendingIntent pi = PendingIntent.getBroadcast(service.context, 3, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) service.context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires one minute later even if the device is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pi);
		Logger.log("DownloadTask(重试闹钟)" + adKey);
	}
}
