/*
 * Gives each SDK test a shared HTTPS AdServer and a reset process. Before every test the server is
 * started if needed, its request log is cleared, its config is reset to types 1, 4, 5 and 6, and
 * the SDK's static state is wiped. Tests then drive the SDK, poll with waitFor, search view trees
 * with find and build expected ads with ad.
 */
package com.renbezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.insertad.adapter.AdPageAdapter;
import com.insertad.net.AdItem;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** Starts the ad-server stand-in once and gives each test a fresh SDK process. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * The %s takes a comma-separated list of quoted type ids, such as "\"1\",\"5\"".
	 */
	static final String CONFIG = "{\"status\":true,\"frequency\":\"3\",\"time_interval\":\"0-0\",\"types\":[%s]}";
	protected static AdServer server;
	protected Application app;

	@Before
	public void startProcess() throws Exception {
		// The server is static and never stopped, so it serves every test; building it again would
		// bind the same fixed port.
		if (server == null) {
			server = new AdServer(Paths.get(System.getProperty("stubs.dir")));
			server.start();
		}
		server.clearReceived();
		server.setConfig(String.format(CONFIG, "\"1\",\"4\",\"5\",\"6\""));
		app = RuntimeEnvironment.getApplication();
		// These statics outlive a single test, so they are cleared here to keep one test's ads,
		// views and queued downloads out of the next.
		BaseActivity.adData = null;
		InstanceHolder.instance = null;
		FloatService.windowManager = null;
		FloatService.floatView = null;
		FloatService.adAdapter = null;
		FloatService.gameAdapter = null;
		DownloadService.taskQueue.clear();
		AdPageAdapter.pageCount = 0;
	}

	/** App n as the stand-in serves it. */
	protected static AdItem ad(int n) {
		AdItem ad = new AdItem();
		ad.id = "" + (100 + n);
		ad.name = "Example App " + n;
		ad.intro = ad.name + "，一款示例应用";
		ad.icon = "https://ads.example:8808/img/app" + n + ".png";
		ad.packageName = "com.example.app" + n;
		ad.appUrl = "https://ads.example:8808/apk/app" + n + ".apk";
		ad.isLock = "0";
		return ad;
	}

	/** The first view of this type under root. */
	protected static <T extends View> T find(View root, Class<T> type) {
		// The search is depth-first and checks root before its children, which are visited in
		// index order; it returns null when nothing matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass idles the main looper so work posted to it runs before the check; the test
		// fails after about 10 seconds.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
