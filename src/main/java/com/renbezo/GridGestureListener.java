package com.renbezo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.insertad.net.AdItem;

/**
 * 单击悬浮窗里可见的表格（应用或游戏）：下载点中的广告
 */
class GridGestureListener extends GestureDetector.SimpleOnGestureListener {
	final FloatService service;

	GridGestureListener(FloatService service) {
		this.service = service;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		GridView grid = service.adGrid.getVisibility() == View.VISIBLE ? service.adGrid
				: service.gameGrid;
		int position = grid.pointToPosition((int) e.getX(), (int) e.getY());
		if (position == AdapterView.INVALID_POSITION) {
			return false;
		}
		AdItem item = (AdItem) grid.getAdapter().getItem(position);
		new BaseActivity(service.appContext).startDown(item, 4);
		return true;
	}
}
