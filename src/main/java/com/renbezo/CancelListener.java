/*
 * Tears the ad screen down when its dialog is cancelled, by closeAd's cancel() or the back key,
 * calling onStop and then onDestroy in that order.
 */
package com.renbezo;

import android.content.DialogInterface;

import com.insertad.util.Logger;

class CancelListener implements DialogInterface.OnCancelListener {
	final InsertAd owner;

	CancelListener(InsertAd insertAd) {
		owner = insertAd;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		Logger.log("InsertADActivity.cancelListener(OnCancelListener)");
		owner.onStop();
		owner.onDestroy();
	}
}
