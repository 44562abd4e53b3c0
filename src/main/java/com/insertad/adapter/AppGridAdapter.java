/*
 * Builds grid cells for the floating window. Each icon is filled by FloatService.inflateImage
 * instead of showImage, and it always sits above its name whatever gridMode says.
 */
package com.insertad.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.insertad.net.AdList;
import com.renbezo.FloatService;

/**
 * 悬浮窗表格里的广告：图标（FloatService.inflateImage）在名称上面
 */
public class AppGridAdapter extends AdAdapter {
	private final FloatService service;

	public AppGridAdapter(FloatService service, AdList list) {
		super(service.getContext(), list);
		this.service = service;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon = new ImageView(service.getContext());
		service.inflateImage(list.items[position].icon, icon);
		// Passes true for vertical, so these cells never use the side-by-side layout.
		return cell(service.getContext(), true, icon, list.items[position].name);
	}
}
