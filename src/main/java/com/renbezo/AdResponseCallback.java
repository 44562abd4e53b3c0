/*
 * Handles the ad-list reply: an error result goes to showError, while an ad list replaces the
 * shared static adData when it has items, stamps the fetch time, builds the adapter once, saves
 * the ads and posts the show message.
 */
package com.renbezo;

import com.insertad.adapter.AdAdapter;
import com.insertad.net.AdCallback;
import com.insertad.net.AdList;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

class AdResponseCallback implements AdCallback {
	final InsertAd owner;

	AdResponseCallback(InsertAd insertAd) {
		this.owner = insertAd;
	}

	@Override
	public void onResponse(Object response) {
		Logger.log("InsertADActivity.requestCallBack()" + response);
		if (response instanceof ErrorResult) {
			owner.showError(((ErrorResult) response).message);
		} else if (response instanceof AdList) {
			AdList adList = (AdList) response;
			// A reply without items is still accepted when earlier data exists, so the fetch time
			// is refreshed and the old list is shown again.
			if (InsertAd.adData != null || adList.items != null) {
				if (adList.items != null) {
					InsertAd.adData = adList;
					InsertAd.adData.count = adList.count;
				}
				owner.prefs.edit().putLong("getadtime", System.currentTimeMillis()).commit();
				if (owner.adapter == null) {
					owner.adapter = new AdAdapter(owner,InsertAd.adData);
					owner.adapter.notifyDataSetChanged();
				}
				owner.saveAds();
				owner.notifyAdsReady();
			}
		}
	}
}
