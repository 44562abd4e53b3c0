package com.renbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.insertad.net.AdItem;
import com.insertad.util.AdDatabase;
import com.insertad.util.UpdateChecker;
import com.slm.LMR;
import com.slm.LMSK;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class DownloadTest extends SdkTestBase {

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Plays the system's part for LMSK: hands it each start until it stops itself. */
	private ServiceController<LMSK> runDownloads() throws Exception {
		ServiceController<LMSK> lmsk = Robolectric.buildService(LMSK.class).create();
		int[] startId = { 0 };
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				lmsk.withIntent(next).startCommand(0, ++startId[0]);
			}
			return next == null && shadowOf(lmsk.get()).isStoppedBySelf();
		});
		return lmsk;
	}

	@Test
	public void chosenAdDownloadsWithNotificationsAndTheNextFollows() throws Exception {
		new BaseActivity(app).startDown(ad(3), 1);
		new BaseActivity(app).startDown(ad(4), 5);
		Robolectric.buildService(LMSK.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Notification progress = shadowOf(notifications()).getNotification(103);
		assertEquals("已经下载0%", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		runDownloads();

		File apk = new File(Environment.getExternalStorageDirectory(), "app3.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "files/apk/app3.apk")), Files.readAllBytes(apk.toPath()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "app4.apk").exists());
		Notification done = shadowOf(notifications()).getNotification(103);
		assertEquals("Example App 3 - 下载完成，点击安装", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertFalse(server.received("/img/app3.png").isEmpty());
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("Example App 4 - 下载完成，点击安装", shadowOf(notifications()).getNotification(104).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(DownloadService.taskQueue.isEmpty());
		assertNull(AdDatabase.open(app, "zan_install.db").queryAd(app, true, "-1").adKey);
		assertEquals(-1, app.getSharedPreferences("run_task", Context.MODE_PRIVATE).getInt("id", 0));
	}

	@Test
	public void failedDownloadRetriesByAlarmThenWaits() throws Exception {
		AdItem missing = ad(5);
		missing.appUrl = "https://ads.example:8808/apk/missing.apk";
		new BaseActivity(app).startDown(missing, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences retries = app.getSharedPreferences("ad_retry105", Context.MODE_PRIVATE);
		for (int retry = 1; retry <= 3; retry++) {
			Robolectric.buildService(LMSK.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			int expected = retry;
			waitFor(() -> retries.getInt("retry", 0) == expected);
			assertNull(shadowOf(notifications()).getNotification(105));
			ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
			assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1));
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		runDownloads();
		assertEquals(3, server.received("/apk/missing.apk").size());
		assertNull(AdDatabase.open(app, "zan_install.db").queryAd(app, false, "-1").adKey);
	}

	/** Robolectric leaves a manifest receiver's data scheme out, so the test delivers what the package manager resolves. */
	private void packageAdded(String packageName) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(LMR.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
	}

	@Test
	public void installOfADownloadedAppIsReportedOnce() throws Exception {
		ComponentName main = new ComponentName("com.example.app3", "com.example.app3.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		new BaseActivity(app).startDown(ad(3), 6);
		runDownloads();
		packageAdded("com.example.app3");
		waitFor(() -> server.received("/install.php").size() == 1);
		assertEquals("103", server.received("/install.php").get(0).get("adkey"));
		assertEquals("6", server.received("/install.php").get(0).get("tuitype"));
		assertArrayEquals(new String[] { "103", "1" }, AdDatabase.open(app, "zan_install.db").getInstallInfo("com.example.app3"));
		assertTrue(UpdateChecker.checkKitUpdate(app, false));
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertNull(shadowOf(notifications()).getNotification(103));

		packageAdded("com.example.app3");
		packageAdded("com.example.other");
		Thread.sleep(300);
		assertEquals(1, server.received("/install.php").size());
	}
}
