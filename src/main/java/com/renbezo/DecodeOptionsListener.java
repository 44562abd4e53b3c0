package com.renbezo;

import android.graphics.BitmapFactory;

/**
 * 得到图片原始大小时被调用
 */
public interface DecodeOptionsListener {
	/**
	 * Called with BitmapFactory.Options once an image's original size is known.
	 */
	void onOptionsDecoded(BitmapFactory.Options options);
}
