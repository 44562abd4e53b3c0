/*
 * Receives the dot-strip bitmap built by DotImageThread and sets it on the indicator ImageView; it
 * is bound to the looper of the thread that creates it.
 */
package com.renbezo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class DotImageHandler extends Handler {
	final InsertAd owner;
	private final ImageView imageView;

	DotImageHandler(InsertAd insertAd, ImageView imageView) {
		super();
		this.owner = insertAd;
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap point = (Bitmap) msg.obj;
		imageView.setImageBitmap(point);
	}
}
