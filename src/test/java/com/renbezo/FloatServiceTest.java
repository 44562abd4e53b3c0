package com.renbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.insertad.net.AdItem;
import com.insertad.util.AdStatsDb;
import com.insertad.util.UpdateChecker;
import com.sk.image.ImageRequest;
import com.slm.LMR;
import com.slm.LMS;
import com.slm.LMSK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatServiceTest extends SdkTestBase {

	private ShadowWindowManagerImpl windows() {
		return (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
	}

	/** The type 4 alarm reaches the receiver, which starts LMS; LMS runs the float window. */
	private FloatService showFloat() throws Exception {
		StartPopupAdTest.saveConfig(app, "\"4\"");
		UpdateChecker.getPreferences(app).edit().putInt("x", 40).putInt("y", 300).commit();
		BootReceiver.setPushAlarm(app, true);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LMS.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LMS.class, started).create().startCommand(0, 1);
		waitFor(() -> windows().getViews().contains(FloatService.floatView));
		return InstanceHolder.instance;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void typeFourAlarmAddsTheFloatViewWithItsAdGrid() throws Exception {
		FloatService service = showFloat();
		assertEquals("float", server.received("/getAds.php").get(0).get("type"));
		assertEquals(40, FloatService.layoutParams.x);
		assertEquals(300, FloatService.layoutParams.y);
		assertEquals(View.VISIBLE, service.spiritIcon.getVisibility());
		assertEquals(12, service.adGrid.getAdapter().getCount());
		assertEquals(1, AdStatsDb.getInstance(app, 4).getCounts("112")[0]);
		assertTrue(UpdateChecker.getPreferences(app).getBoolean("float_is_show", false));
	}

	@Test
	public void expandGameTabGridTapDragAndClose() throws Exception {
		FloatService service = showFloat();
		service.spiritIcon.performClick();
		assertEquals(View.VISIBLE, service.panel.getVisibility());
		waitFor(() -> service.gameGrid.getAdapter() != null);
		assertEquals(4, service.gameGrid.getAdapter().getCount());
		assertEquals("201", ((AdItem) service.gameGrid.getAdapter().getItem(0)).id);
		TextView gameTab = (TextView) service.panel.findViewById(1036);
		gameTab.performClick();
		assertEquals(View.VISIBLE, service.gameGrid.getVisibility());
		assertEquals(View.GONE, service.adGrid.getVisibility());
		((TextView) service.panel.findViewById(1026)).performClick();

		waitFor(() -> service.adGrid.getChildCount() > 0);
		waitFor(() -> service.imageLoader.getCachedBitmap(new ImageRequest("https://ads.example:8808/img/app2.png", 0)) != null);
		View cell = service.adGrid.getChildAt(1);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		touch(service.adGrid, MotionEvent.ACTION_DOWN, x, y);
		touch(service.adGrid, MotionEvent.ACTION_UP, x, y);
		assertEquals(4, app.getSharedPreferences("install_type", Context.MODE_PRIVATE).getInt("com.example.app2", -1));
		assertEquals(LMSK.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		service.collapse();
		assertEquals(View.GONE, service.panel.getVisibility());
		assertEquals(View.VISIBLE, service.spiritIcon.getVisibility());
		touch(service.spiritIcon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(service.spiritIcon, MotionEvent.ACTION_MOVE, 30, 90);
		touch(service.spiritIcon, MotionEvent.ACTION_MOVE, 10, 10);// the finger holds its place on the icon
		assertEquals(-30, FloatService.layoutParams.x);
		assertEquals(30, FloatService.layoutParams.y);
		touch(service.spiritIcon, MotionEvent.ACTION_UP, 30, 460);
		assertEquals(410, UpdateChecker.getPreferences(app).getInt("y", -1));
		assertEquals(0, UpdateChecker.getPreferences(app).getInt("x", -1));

		StartPopupAdTest.saveConfig(app, "\"1\",\"5\"");
		app.sendBroadcast(new Intent("com.zan.action.ALARM_ACTION").setClass(app, LMR.class).putExtra("type", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(windows().getViews().contains(FloatService.floatView));
		assertFalse(UpdateChecker.getPreferences(app).getBoolean("float_is_show", true));
		UpdateChecker.getPreferences(app).edit().putBoolean("float_is_close", true).commit();
		BootReceiver.schedulePushAlarm(app);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void anyBroadcastWithoutNetworkClosesTheFloat() throws Exception {
		showFloat();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows().getViews().isEmpty());
		assertFalse(UpdateChecker.getPreferences(app).getBoolean("float_is_show", true));
	}

	@Test
	public void startAndStopWithoutNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UpdateChecker.getPreferences(app).edit().putString("service_run_type", "float").commit();
		Robolectric.buildService(LMS.class).create().startCommand(0, 1).destroy();
		assertTrue(windows().getViews().isEmpty());
		assertTrue(server.received("/getAds.php").isEmpty());
	}

	@Test
	public void freshSavedAdsAreLoadedWithoutARequest() throws Exception {
		showFloat();
		startProcess();
		UpdateChecker.getPreferences(app).edit().putBoolean("float_is_show", false).commit();
		showFloat();
		assertTrue(server.received("/getAds.php").isEmpty());
		assertEquals(12, InstanceHolder.instance.adGrid.getAdapter().getCount());
	}
}
