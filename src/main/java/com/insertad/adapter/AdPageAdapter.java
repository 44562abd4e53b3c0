/*
 * Turns an AdList into full-size pages of big pictures for a Gallery and repeats the items
 * endlessly. It inherits the loader and showImage from AdAdapter and maps every position back into
 * the items array by modulo.
 */
package com.insertad.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.insertad.net.AdList;
import com.renbezo.BaseActivity;

/**
 * 每个广告一页（大图），无限循环
 */
@SuppressWarnings("deprecation")
public class AdPageAdapter extends AdAdapter {
	/** 最新的 AdPageAdapter 的页数 */
	public static int pageCount;

	public AdPageAdapter(BaseActivity owner, AdList list) {
		super(owner, list);
		// Static, so it holds the page count of whichever instance was built last.
		pageCount = list.items.length;
	}

	@Override
	public int getCount() {
		// Reports an effectively endless count so the gallery keeps scrolling; getItem and getView
		// fold positions back with modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 items, position 7 gives 7 % 3 = 1, the second ad.
		return list.items[position % list.items.length];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView page = new ImageView(context);
		// FIT_XY stretches the picture to fill the page whatever its aspect ratio.
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		showImage(loader, page, list.items[position % list.items.length].bigPic);
		return page;
	}
}
