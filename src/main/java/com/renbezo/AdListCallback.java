package com.renbezo;

import android.content.SharedPreferences;

import com.insertad.adapter.AdAdapter;
import com.sk.net.AdCallback;
import com.insertad.net.AdList;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

class AdListCallback implements AdCallback {
    final StartPopupAd owner;
    AdListCallback(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object paramAnonymousObject) {
        Logger.log("StartpopupsActivity.requestCallBack()" + paramAnonymousObject);
        if ((paramAnonymousObject instanceof ErrorResult))
            owner.showError(((ErrorResult) paramAnonymousObject).message);
        else if ((paramAnonymousObject instanceof AdList)) {
            AdList localAdList = (AdList) paramAnonymousObject;
            if ((localAdList != null) && (localAdList.items != null)) {
                if (localAdList.items != null) {
                    StartPopupAd.adData = localAdList;
                    StartPopupAd.adData.count = localAdList.count;
                }
                SharedPreferences.Editor localEditor = owner.prefs.edit();
                localEditor.putLong("getadtime", System.currentTimeMillis());
                localEditor.commit();
                owner.adapter = new AdAdapter(owner, StartPopupAd.adData);
                owner.adapter.notifyDataSetChanged();
                owner.saveAds();
                if (owner.isType6Open())
                    owner.markChanged();
            }
        }
    }
}
