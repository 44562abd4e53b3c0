/*
 * Dispatches InsertAd's messages on the handler's thread: code 10 chooses between a network ad
 * request and a load from local storage, code 1 shows the ad dialog, and any other code turns ads
 * off and toasts the message text.
 */
package com.renbezo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.insertad.net.HttpAdRequester;

import java.util.HashMap;

class AdHandler extends Handler {
	final InsertAd owner;
	
	AdHandler(InsertAd owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			// 判断服务能否创建插屏广告
			if (!owner.isType1Open()) {
				return;
			}
			if (owner.adapter != null) {
				owner.showAdIfReady();
				return;
			}
			long elapsed = System.currentTimeMillis() - owner.prefs.getLong("getadtime", 0);
			// With no stored time the default 0 makes elapsed the whole clock value, far above
			// 5000, so a first run counts as timed out and may go to the network.
			boolean getad_timeout = elapsed == 0L || elapsed > 5000L;
			if (getad_timeout && owner.isUpdateDue()) {// 距上次获取广告为0或超过5秒时，执行http请求
				HashMap<String, String> postBody = new HashMap<String, String>();
				postBody.put("page", String.valueOf(owner.page));
				postBody.put("type", "insert_windows");
				HttpAdRequester.request(owner.context, "https://service.example:8808/getAds.php", postBody, owner.adCallback);
			} else {
				// Otherwise ads are loaded from local storage on a worker thread, which posts code
				// 1 back only if loading succeeds.
				AdLoadThread2 thread = new AdLoadThread2(this);
				thread.start();
			}
			return;
		case 1:
			owner.showAdIfReady();
			return;
		// Reached by showError, which sends code -1 with the message string as obj.
		default:
			owner.adsEnabled = false;
			Toast.makeText(owner.context, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			return;
		}
	}
}
