/*
 * Gallery subclass that only adds a constructor taking a context.
 */
package com.insertad.util;

import android.content.Context;
import android.widget.Gallery;

/**
 * 广告大图的画廊
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {
	public CustomGallery(Context context) {
		super(context);
	}
}
