/*
 * Checks one launch of MainActivity against AdServer. The start popup shows with 12 pages, the
 * first getAds.php request posts type "start", and the next scheduled alarm's PendingIntent
 * targets LMR with an int extra "type" of 6.
 */
package com.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;

import com.insertad.adapter.AdPageAdapter;
import com.renbezo.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends SdkTestBase {
	@Test
	public void launchShowsTheStartPopupAndSetsTheInsertAlarm() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(12, AdPageAdapter.pageCount);
		assertEquals("start", server.received("/getAds.php").get(0).get("type"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// With -1 as the default, a missing type extra fails the check.
		assertEquals(6, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1));
		assertEquals(LMR.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
