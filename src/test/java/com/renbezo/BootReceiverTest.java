package com.renbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.insertad.util.AdStatsDb;
import com.insertad.util.UpdateChecker;
import com.slm.LMSK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class BootReceiverTest extends SdkTestBase {
	private static final long HOUR = 3600 * 1000L;

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private List<Integer> alarmTypes() {
		List<Integer> types = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			types.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1));
		}
		return types;
	}

	private List<Integer> sortedAlarmTypes() {
		List<Integer> types = alarmTypes();
		Collections.sort(types);
		return types;
	}

	/** Sets the hourly type 2 alarm and fires it. */
	private void versionCheck() throws Exception {
		BootReceiver.setUploadVersionAlarm(app);
		shadowOf(alarms()).getScheduledAlarms().get(alarmTypes().indexOf(2)).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void versionCheckRefetchesTheAdsAndUploadsTheCounts() throws Exception {
		AdStatsDb.getInstance(app, 4).recordShow(ad(1));
		AdStatsDb.getInstance(app, 4).recordShow(ad(1));
		AdStatsDb.getInstance(app, 4).saveCounts("101", Collections.singletonMap("click", 1));
		UpdateChecker.getPreferences(app).edit().putBoolean("change", true).putBoolean("float_is_close", true)
				.putLong("new_ur_time", System.currentTimeMillis() - 6 * HOUR).commit();
		versionCheck();
		waitFor(() -> server.received("/upload.php").size() == 1 && server.received("/bindads.php").size() == 1);
		assertEquals("start", server.received("/getAds.php").get(0).get("type"));
		assertFalse(UpdateChecker.getPreferences(app).getBoolean("float_is_close", true));
		JSONObject count = new JSONArray(server.received("/upload.php").get(0).get("data")).getJSONObject(0);
		assertEquals("101 4 2 1", count.getString("aid") + " " + count.getString("type") + " " + count.getString("shows") + " " + count.getString("clicks"));
		assertTrue(System.currentTimeMillis() - UpdateChecker.getPreferences(app).getLong("new_ur_time", 0) < HOUR);
		assertEquals(List.of(2, 4), sortedAlarmTypes());
	}

	@Test
	public void noUploadOnTheFirstRunNorWithinFiveHours() throws Exception {
		SharedPreferences prefs = UpdateChecker.getPreferences(app);
		versionCheck();
		long first = prefs.getLong("new_ur_time", 0);
		assertTrue(first > 0);
		long fourHoursAgo = System.currentTimeMillis() - 4 * HOUR;
		prefs.edit().putLong("new_ur_time", fourHoursAgo).commit();
		versionCheck();
		assertEquals(fourHoursAgo, prefs.getLong("new_ur_time", 0));
		Thread.sleep(300);
		assertTrue(server.received("/upload.php").isEmpty());
		assertTrue(server.received("/getAds.php").isEmpty());
	}

	@Test
	public void networkBackResetsTheRetryLaunchesDownloadsAndSetsAlarms() throws Exception {
		new BaseActivity(app).startDown(ad(6), 1);
		shadowOf(app).clearStartedServices();
		app.getSharedPreferences("ad_retry106", Context.MODE_PRIVATE).edit().putInt("retry", 3).commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.getSharedPreferences("ad_retry106", Context.MODE_PRIVATE).getInt("retry", -1));
		assertEquals(LMSK.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("download", UpdateChecker.getPreferences(app).getString("service_run_type", ""));
		assertEquals(List.of(2, 4), sortedAlarmTypes());
	}
}
