package com.renbezo;

class AdLoadThread2 extends Thread {
	final AdHandler handler;

	AdLoadThread2(AdHandler handler2) {
		handler = handler2;
	}

	@Override
	public void run() {
		boolean getDataSuccess = handler.owner.loadLocalAds(false);
		if (getDataSuccess) {
			handler.owner.notifyAdsReady();
		}
	}
}
