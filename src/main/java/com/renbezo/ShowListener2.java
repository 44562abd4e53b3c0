/*
 * When the ad dialog appears, records one impression per adapter entry in the stats database. The
 * type is 5 in grid mode and 1 otherwise. Nothing is recorded unless both the data and the adapter
 * hold at least one item.
 */
package com.renbezo;

import android.content.DialogInterface;

import com.insertad.util.AdStatsDb;
import com.insertad.util.Logger;

class ShowListener2 implements DialogInterface.OnShowListener {
    final StartPopupAd owner;
    ShowListener2(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Logger.log("StartpopupsActivity.showListener(显示广告)");
        if ((StartPopupAd.adData != null) && (StartPopupAd.adData.items != null) && (StartPopupAd.adData.items.length >= 1) && (owner.adapter != null) && (owner.adapter.getCount() >= 1)) {
            int type = owner.displayMode == 0 ? 5 : 1;
            AdStatsDb db = AdStatsDb.getInstance(owner.context, type);
            // Items are taken by adapter position, so the adapter must not report more entries
            // than adData.items holds.
            for (int i = 0; i < owner.adapter.getCount(); i++)
                db.recordShow(StartPopupAd.adData.items[i]);
        }
    }
}
