/*
 * Drives the SDK's two ad surfaces against AdServer: the start popup that launching MainActivity
 * shows, and the ad list that an ACTION_USER_PRESENT broadcast brings up through LMS. Tests set
 * the config through AdServer or directly with saveConfig. They then check the dialog's views, the
 * stats and install records, the preferences and the services started. The last test steps through
 * settings that each block the unlock show, then one that lets it start.
 */
package com.renbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.insertad.adapter.AdAdapter;
import com.insertad.net.AdConfig;
import com.insertad.net.AdItem;
import com.insertad.net.AdParser;
import com.insertad.util.AdDatabase;
import com.insertad.util.AdStatsDb;
import com.insertad.util.CustomGallery;
import com.insertad.util.UpdateChecker;
import com.slm.LMS;
import com.slm.LMSK;
import com.slm.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartPopupAdTest extends SdkTestBase {

	private Dialog launch() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static Bitmap dots(ImageView pointView) {
		return ((BitmapDrawable) pointView.getDrawable()).getBitmap();
	}

	@Test
	public void startPopupDotsCloseButtonShowsAndTap() throws Exception {
		View popup = launch().getWindow().getDecorView();
		CustomGallery gallery = find(popup, CustomGallery.class);
		Button close = find(popup, Button.class);
		// The page dots are the third child beside the gallery; the test waits for their bitmap
		// and for the first page's cached big picture.
		ImageView pointView = (ImageView) ((android.view.ViewGroup) gallery.getParent()).getChildAt(2);
		waitFor(() -> pointView.getDrawable() != null && new File(app.getCacheDir(), "app1_big.png_pic").exists());
		Bitmap first = dots(pointView);
		// Reads the bitmap as 13 pitches of dot+10 pixels, with the first dot offset by dot. A
		// 390-wide bitmap gives dot 20, so dot 0's centre is at x 30 and dot 3's is at x 120.
		int dot = first.getWidth() / 13 - 10;
		assertEquals(0xFFFF5722, first.getPixel(dot + dot / 2, dot / 2));
		gallery.setSelection(3);
		// Compares by identity, so the selection change must produce a new bitmap.
		waitFor(() -> dots(pointView) != first);
		assertEquals(0xFFFF5722, dots(pointView).getPixel(dot + 3 * (dot + 10) + dot / 2, dot / 2));
		assertEquals(0xFF9E9E9E, dots(pointView).getPixel(dot + dot / 2, dot / 2));

		// Each of the 12 popup ads, ids 101 to 112, is counted once under type 1.
		for (int id = 101; id <= 112; id++) {
			assertEquals(1, AdStatsDb.getInstance(app, 1).getCounts("" + id)[0]);
		}
		// Clicking page 3 (ad 104) records a "clikc" show, stores install info for
		// com.example.app4 and starts LMSK in download mode.
		gallery.performItemClick(null, 3, 3);
		assertEquals(1, new BaseActivity(app).getShowRecord("clikc", "104"));
		assertArrayEquals(new String[] { "104", "0" }, AdDatabase.open(app, "zan_install.db").getInstallInfo("com.example.app4"));
		assertEquals(LMSK.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("download", UpdateChecker.getPreferences(app).getString("service_run_type", ""));

		// The close button stays hidden until 2 seconds of looper time have passed.
		assertEquals(View.GONE, close.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startPopupNeedsType6AndTheNetwork() throws Exception {
		// Type 6 is left out, so no popup appears once the config has been saved to zan_addata.
		server.setConfig(String.format(CONFIG, "\"1\",\"4\",\"5\""));
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> new File(app.getFilesDir(), "zan_addata").exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		server.clearReceived();
		// With no active network the launch only shows the toast. The short sleep gives any
		// getApp.php request time to reach the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(server.received("/getApp.php").isEmpty());
	}

	/**
	 * Stores a config through AdParser and BaseActivity without any request to AdServer.
	 */
	static void saveConfig(Context context, String types) throws Exception {
		new BaseActivity(context).saveAdConfig((AdConfig) new AdParser().parseConfig(String.format(CONFIG, types)));
	}

	private void sendUserPresent() {
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unlockShowsTheAdListWithDownloadedAppsFirst() throws Exception {
		saveConfig(app, "\"1\",\"4\",\"5\",\"6\"");
		// An existing app5.apk moves ad 105 to the front of the list.
		new File(Environment.getExternalStorageDirectory(), "app5.apk").createNewFile();
		sendUserPresent();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LMS.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LMS.class, started).create().startCommand(0, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		AdAdapter adapter = (AdAdapter) grid.getAdapter();
		assertEquals(3, grid.getNumColumns());
		assertTrue(adapter.gridMode);
		assertEquals(12, adapter.getCount());
		assertEquals("105", ((AdItem) adapter.getItem(0)).id);
		assertEquals(1, AdStatsDb.getInstance(app, 5).getCounts("101")[0]);

		// Tapping that first item stores install_type 5 for com.example.app5 and starts LMSK.
		grid.performItemClick(null, 0, 0);
		assertEquals(5, app.getSharedPreferences("install_type", Context.MODE_PRIVATE).getInt("com.example.app5", -1));
		assertEquals(LMSK.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unlockRulesThatBlockAShow() throws Exception {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Names an hour other than the current one: at 14:00 it gives "1-1", and at 01:00 it gives
		// "3-3".
		String elsewhere = (hour == 1 ? 3 : 1) + "-" + (hour == 1 ? 3 : 1);
		// Each row should block the show: status off, type 5 closed, show_count already at the
		// frequency of 3, the interval elsewhere, or a show only 10 minutes ago.
		Object[][] cases = {
				// status, open types, show_count, time_interval, minutes since the last show
				{ false, "\"5\"", 0, "0-0", 0 },
				{ true, "\"1\",\"6\"", 0, "0-0", 0 },
				{ true, "\"5\"", 3, "0-0", 0 },
				{ true, "\"5\"", 0, elsewhere, 0 },
				{ true, "\"5\"", 1, "0-0", 10 }, };
		for (Object[] c : cases) {
			saveConfig(app, (String) c[1]);
			// homead_day is set to today with each count. A zero in the minutes column leaves
			// show_time at 0; otherwise show_time is that many minutes before now, for example
			// 600000 ms earlier for 10.
			UpdateChecker.getPreferences(app).edit().putBoolean("status", (Boolean) c[0])
					.putInt("homead_day", today).putInt("show_count", (Integer) c[2])
					.putString("time_interval", (String) c[3])
					.putLong("show_time", (Integer) c[4] == 0 ? 0 : System.currentTimeMillis() - (Integer) c[4] * 60000L)
					.commit();
			sendUserPresent();
			assertNull(shadowOf(app).getNextStartedService());
		}
		// The last row's settings are kept, but moving the last show to 21 minutes back lets LMS
		// start.
		UpdateChecker.getPreferences(app).edit().putLong("show_time", System.currentTimeMillis() - 21 * 60000L).commit();
		sendUserPresent();
		assertEquals(LMS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
