package com.renbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.insertad.adapter.AdPageAdapter;
import com.insertad.net.AdItem;
import com.insertad.util.AdStatsDb;
import com.insertad.util.CustomGallery;
import com.insertad.util.UpdateChecker;
import com.sk.util.DeviceUtils;
import com.slm.LMSK;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InsertAdTest extends SdkTestBase {

	private void inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private Intent startedInsert() {
		Intent started = shadowOf(app).getNextStartedService();
		return started != null && started.getComponent().getClassName().equals(LMSK.class.getName())
				&& UpdateChecker.getPreferences(app).getString("service_run_type", "").equals("insert") ? started : null;
	}

	/** The type 6 alarm fires twice, the second time with another app in front; LMSK runs what it started. */
	private Dialog showInsertAd() throws Exception {
		BootReceiver.setInsertWindowsAlarm(app);
		PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		inFront("com.example.launcher");
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		inFront("com.example.browser");
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(LMSK.class, startedInsert()).create().startCommand(0, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void typeSixAlarmShowsTheInsertDialog() throws Exception {
		Dialog dialog = showInsertAd();
		assertTrue(dialog.isShowing());
		assertEquals("insert_windows", server.received("/getAds.php").get(0).get("type"));
		CustomGallery gallery = find(dialog.getWindow().getDecorView(), CustomGallery.class);
		assertEquals(8, AdPageAdapter.pageCount);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 8; i++) {
			shown.add(((AdItem) gallery.getAdapter().getItem(i)).id);
		}
		assertEquals(Set.of("101", "102", "103", "104", "105", "106", "107", "108"), shown);
		assertEquals(1, AdStatsDb.getInstance(app, 1).getCounts("108")[0]);
		assertEquals(0, AdStatsDb.getInstance(app, 1).getCounts("109")[0]);
		assertTrue(DeviceUtils.isInsertBlocked(app));
		ImageView dots = (ImageView) ((ViewGroup) gallery.getParent()).getChildAt(2);
		waitFor(() -> dots.getDrawable() != null);

		AdItem tapped = (AdItem) gallery.getAdapter().getItem(9);
		gallery.performItemClick(null, 9, 9);
		assertEquals(1, app.getSharedPreferences("install_type", Context.MODE_PRIVATE).getInt(tapped.packageName, -1));
		assertEquals(LMSK.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("download", UpdateChecker.getPreferences(app).getString("service_run_type", ""));
	}

	@Test
	public void closeMergesTheClicksIntoTheStats() throws Exception {
		Dialog dialog = showInsertAd();
		CustomGallery gallery = find(dialog.getWindow().getDecorView(), CustomGallery.class);
		String aid = ((AdItem) gallery.getAdapter().getItem(0)).id;
		AdStatsDb.getInstance(app, 1).saveCounts(aid, Collections.singletonMap("click", 2));
		gallery.performItemClick(null, 0, 0);
		find(dialog.getWindow().getDecorView(), Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(3, AdStatsDb.getInstance(app, 1).getCounts(aid)[1]);
		assertEquals(0, new BaseActivity(app).getShowRecord("clikc", aid));
		assertFalse(UpdateChecker.getPreferences(app).getBoolean("insert_is_show", true));
	}

	@Test
	public void startInsertAdRulesThatStopIt() {
		SharedPreferences prefs = UpdateChecker.getPreferences(app);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		Object[][] cases = {
				// app in front, minutes since the last insert ad, insert ad on screen, screen locked
				{ "com.example.launcher", 0, false, false },
				{ "com.example.browser", 2, false, false },
				{ "com.example.browser", 0, true, false },
				{ "com.slm", 0, false, false },
				{ "com.example.browser", 0, false, true }, };
		for (Object[] c : cases) {
			prefs.edit().putString("", "com.example.launcher").putBoolean("insert_is_show", (Boolean) c[2])
					.putLong("insert_windows_run_time", (Integer) c[1] == 0 ? 0 : System.currentTimeMillis() - (Integer) c[1] * 60000L)
					.commit();
			shadowOf(keyguard).setinRestrictedInputMode((Boolean) c[3]);
			inFront((String) c[0]);
			BootReceiver.startInsertAd(app);
			assertNull(shadowOf(app).getNextStartedService());
		}
		prefs.edit().putString("", "com.example.launcher").putLong("insert_windows_run_time", System.currentTimeMillis() - 6 * 60000L).commit();
		shadowOf(keyguard).setinRestrictedInputMode(false);
		BootReceiver.startInsertAd(app);
		assertNotNull(startedInsert());
	}

	@Test
	public void insertAdNeedsType1AndTheNetwork() throws Exception {
		server.setConfig(String.format(CONFIG, "\"4\",\"5\",\"6\""));
		new InsertAd(app).fetchAds();
		waitFor(() -> server.received("/getApp.php").size() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.received("/getAds.php").isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(app.getFilesDir(), "zan_addata").exists());

		server.clearReceived();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new InsertAd(app).fetchAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(server.received("/getApp.php").isEmpty());
	}
}
