/*
 * Handles the reply to the ad-list request. An error reply goes to the owner's error path, which
 * shows a toast. A list that carries items becomes the shared static adData and gets a fresh
 * adapter. The list is then persisted, and the fetch time is stored in preferences. If the popup
 * type is open, markChanged posts the show message.
 */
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
    public void onResult(Object response) {
        Logger.log("StartpopupsActivity.requestCallBack()" + response);
        if ((response instanceof ErrorResult))
            owner.showError(((ErrorResult) response).message);
        else if ((response instanceof AdList)) {
            AdList adList = (AdList) response;
            // If the reply has null items, nothing is stored, no time is stamped and no adapter is
            // built, so the previous adData stays in place.
            if ((adList != null) && (adList.items != null)) {
                if (adList.items != null) {
                    StartPopupAd.adData = adList;
                    StartPopupAd.adData.count = adList.count;
                }
                SharedPreferences.Editor editor = owner.prefs.edit();
                // MainHandler reads this time back and skips a server fetch when the last one is
                // at most 5000 ms old.
                editor.putLong("getadtime", System.currentTimeMillis());
                editor.commit();
                owner.adapter = new AdAdapter(owner, StartPopupAd.adData);
                owner.adapter.notifyDataSetChanged();
                owner.saveAds();
                if (owner.isType6Open())
                    owner.markChanged();
            }
        }
    }
}
