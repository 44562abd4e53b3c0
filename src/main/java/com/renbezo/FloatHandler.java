/*
 * Runs the service's queued work on the thread whose Looper built this handler. Message -1 clears
 * the shown flag and shows a toast, 1 builds the float window, and 2 shows the game grid and logs
 * one impression per game.
 */
package com.renbezo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.insertad.util.AdStatsDb;

class FloatHandler extends Handler {

	final FloatService service;

	FloatHandler(FloatService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// There is no break here, so after clearing the flag, -1 falls through to default and
		// shows msg.obj as a toast.
		case -1:
			service.prefs.edit().putBoolean("float_is_show", false).commit();
		default:
			Toast.makeText(service.appContext, (CharSequence) msg.obj, Toast.LENGTH_SHORT)
					.show();
			break;
		case 1:
			service.createFloat();
			break;
		case 2:
			service.gameGrid.setAdapter(FloatService.gameAdapter);
			if (service.gameData != null && service.gameData.items != null
					&& service.gameData.items.length >= 1
					&& FloatService.adAdapter != null
					&& FloatService.adAdapter.getCount() >= 1) {
				int adCount = FloatService.gameAdapter.getCount();
				AdStatsDb statsDb = AdStatsDb.getInstance(service.appContext, 4);
				for (int i = 0; i < adCount; i++) {
					statsDb.recordShow(service.gameData.items[i]);
				}// end i
			}
			break;
		}
	}
}
