/*
 * When the ad dialog is cancelled, as closeAd does, this runs the owner's onStop and then its
 * onDestroy, in that order.
 */
package com.renbezo;

import android.content.DialogInterface;

import com.insertad.util.Logger;

class CancelListener2 implements DialogInterface.OnCancelListener {
    final StartPopupAd owner;
    CancelListener2(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("StartpopupsActivity.cancelListener(OnCancelListener)");
        owner.onStop();
        owner.onDestroy();
    }
}
