/*
 * Draws the page-indicator strip on a worker thread and posts the finished bitmap to the given
 * handler as msg.obj.
 */
package com.renbezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class DotImageThread extends Thread {
	final InsertAd owner;
	private final Context context;
	private final Handler callback;
	private final int pointCount;
	private final int selectedIndex;

	DotImageThread(InsertAd insertAd, int pointCount, int selectedIndex, Context context, Handler callback) {
		super();
		this.owner = insertAd;
		this.pointCount = pointCount;
		this.selectedIndex = selectedIndex;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The selection position is reduced modulo pointCount so it always names a dot; with 8
		// pages, position 19 highlights dot 3.
		Bitmap bitmap = owner.createDotStrip(pointCount, selectedIndex % pointCount, context,
				"point_normal.png", "point_selected.png", 14);
		Message msg = new Message();
		msg.obj = bitmap;
		callback.sendMessage(msg);
	}
}
