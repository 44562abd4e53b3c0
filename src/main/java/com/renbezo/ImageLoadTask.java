/*
 * Decodes one image request on an executor thread and stores the bitmap in a field, then posts an
 * empty message so ImageLoadHandler applies it on the thread that built the task.
 */
package com.renbezo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sk.image.AsyncImageTask;
import com.sk.image.ImageRequest;

class ImageLoadTask extends AsyncImageTask {

	final FloatService service;

	ImageLoadTask(FloatService service,
			String imgUrl, ImageRequest request, View v, String url,
			boolean usedefault,
			DecodeOptionsListener listener) {
		super(imgUrl);
		this.service = service;
		this.request = request;
		// Built here, so the handler binds to the constructing thread's Looper rather than the
		// worker thread's.
		handler = new ImageLoadHandler(this, v, url, usedefault, listener);
	}

	private final ImageRequest request;

	Bitmap bitmap = null;

	Handler handler;

	@Override
	public void run() {
		bitmap = service.imageLoader.decodeBitmap(request);
		Message msg = new Message();
		handler.sendMessage(msg);
	}
}
