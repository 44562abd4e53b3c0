/*
 * Loads stored ads off the main thread with loadLocalAds(false) and, on success, has InsertAd post
 * the show-ad message.
 */
package com.renbezo;

class AdLoadThread2 extends Thread {
	final AdHandler handler;

	AdLoadThread2(AdHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		boolean getDataSuccess = handler.owner.loadLocalAds(false);
		if (getDataSuccess) {
			handler.owner.notifyAdsReady();
		}
	}
}
