/*
 * Handles the app-config reply that requestAds asks for. On success it saves the config and calls
 * scheduleAdLoad, which starts MainHandler's ad-load path. On error it only logs the reply's
 * detail.
 */
package com.renbezo;

import com.sk.net.AdCallback;
import com.insertad.net.AdConfig;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

class UpdateCallback implements AdCallback {
    final StartPopupAd owner;
    UpdateCallback(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object response) {
        if ((response instanceof ErrorResult))
            Logger.log("Utils.checkKitUpdate(获取appconfig失败)" + ((ErrorResult)response).detail);
        else if ((response instanceof AdConfig)) {
            Logger.log("Utils.checkKitUpdate(获取appconfig)");
            AdConfig config = (AdConfig)response;
            owner.saveAdConfig(config);
            owner.scheduleAdLoad();
        }
    }
}
