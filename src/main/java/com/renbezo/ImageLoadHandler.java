/*
 * Delivers a bitmap decoded off-thread to its ImageView on this handler's thread. It skips views
 * whose tag has since changed to another URL, and reports the cached file's pixel size to an
 * optional listener.
 */
package com.renbezo;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.insertad.util.SystemUtils;

class ImageLoadHandler extends Handler {

	final ImageLoadTask task;

	ImageLoadHandler(ImageLoadTask task, View v, String url,
			boolean usedefault, DecodeOptionsListener listener) {
		super();
		this.task = task;
		view = v;
		tag = url;
		showDefault = usedefault;
		decodeListener = listener;
	}

	private final View view;

	private final String tag;

	private final boolean showDefault;

	private final DecodeOptionsListener decodeListener;

	@Override
	public void handleMessage(Message msg) {
		// inflateImage tags each view with its URL. A reused view that was later tagged with a
		// different URL fails this check, so it does not show a stale image.
		if ((view instanceof ImageView) && tag.equals(view.getTag())) {
			// Falls back to the img_bg.png asset when decoding produced nothing; without
			// showDefault, the image is cleared instead.
			if (task.bitmap == null && showDefault) {
				task.bitmap = SystemUtils.loadAssetBitmap(task.service.appContext, "img_bg.png");
			}
			((ImageView) view).setImageBitmap(task.bitmap);
			((ImageView) view).setBackgroundDrawable(null);
			/* 获取原始大小 */
			if (task.service.imageLoader != null && decodeListener != null) {
				BitmapFactory.Options bitOpt = new BitmapFactory.Options();
				bitOpt.inJustDecodeBounds = true;
				String url = tag.substring(tag.lastIndexOf("/") + 1);
				String filename = task.service.imageLoader.getCacheDir() + url
						+ "_pic";
				BitmapFactory.decodeFile(filename, bitOpt);
				if (bitOpt.outHeight != 0 && bitOpt.outWidth != 0) {
					decodeListener.onOptionsDecoded(bitOpt);
				}
			}
		}	
	}

}
