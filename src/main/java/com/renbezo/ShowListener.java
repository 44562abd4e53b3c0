/*
 * When the ad dialog appears, records one show in the stats database for each ad in adConfig,
 * provided adConfig has items and the adapter is non-empty.
 */
package com.renbezo;

import android.content.DialogInterface;

import com.insertad.util.AdStatsDb;
import com.insertad.util.Logger;

class ShowListener implements DialogInterface.OnShowListener {
	final InsertAd owner;

	ShowListener(InsertAd insertAd) {
		owner = insertAd;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		Logger.log("InsertADActivity.showListener(显示广告)");
		if (owner.adConfig == null || owner.adConfig.items == null || owner.adConfig.items.length < 1) {
			return;
		}
		// While adapter is still null, as before AdResponseCallback builds it, no shows are
		// recorded.
		if (owner.adapter == null || owner.adapter.getCount() < 1) {
			return;
		}
		AdStatsDb db = AdStatsDb.getInstance(owner.context, 1);
		for (int i = 0; i < owner.adConfig.items.length; i++) {
			db.recordShow(owner.adConfig.items[i]);// 保存广告展现
		}
	}
}
