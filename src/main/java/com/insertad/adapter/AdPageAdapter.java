package com.insertad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.insertad.net.AdList;
import com.renbezo.BaseActivity;
import com.sk.image.AdLoader;

/**
 * 每个广告一页（大图），无限循环
 */
@SuppressWarnings("deprecation")
public class AdPageAdapter extends BaseAdapter {
	/** 最新的 AdPageAdapter 的页数 */
	public static int pageCount;

	private final Context context;
	private final AdList list;
	private final AdLoader loader;

	public AdPageAdapter(BaseActivity owner, AdList list) {
		this.context = owner.context;
		this.list = list;
		this.loader = new AdLoader(context);
		pageCount = list.items.length;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return list.items[position % list.items.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		AdAdapter.showImage(loader, page, list.items[position % list.items.length].bigPic);
		return page;
	}
}
