/*
 * Records a click for the tapped ad under the key "clikc", which reportImpressions later reads,
 * then passes the ad to startDown. The position is reduced modulo the page count; with 8 pages,
 * position 10 maps to ad 2.
 */
package com.renbezo;

import android.view.View;
import android.widget.AdapterView;

import com.insertad.adapter.AdPageAdapter;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final InsertAd owner;

	ItemClickListener(InsertAd insertAd) {
		owner = insertAd;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position % AdPageAdapter.pageCount;// 最多显示的广告个数
		owner.incrementShowRecord("clikc", owner.adConfig.items[index].id);
		owner.startDown(owner.adConfig.items[index], 1);
	}
}
