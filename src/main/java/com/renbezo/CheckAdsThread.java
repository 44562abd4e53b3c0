/*
 * Fallback used when no server fetch is due. It loads cached ads off the UI thread, and only if
 * that succeeds does it load bind ads and post the show message.
 */
package com.renbezo;

class CheckAdsThread extends Thread {
    final MainHandler handler;
    public CheckAdsThread(MainHandler handler) {
        this.handler = handler;
    }
    public void run() {
        if (handler.owner.loadLocalAds(false)) {
            handler.owner.loadBindAds();
            handler.owner.markChanged();
        }
    }
}
