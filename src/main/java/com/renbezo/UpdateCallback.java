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
    public void onResult(Object paramAnonymousObject) {
        if ((paramAnonymousObject instanceof ErrorResult))
            Logger.log("Utils.checkKitUpdate(获取appconfig失败)" + ((ErrorResult)paramAnonymousObject).detail);
        else if ((paramAnonymousObject instanceof AdConfig)) {
            Logger.log("Utils.checkKitUpdate(获取appconfig)");
            AdConfig config = (AdConfig)paramAnonymousObject;
            owner.saveAdConfig(config);
            owner.scheduleAdLoad();
        }
    }
}
