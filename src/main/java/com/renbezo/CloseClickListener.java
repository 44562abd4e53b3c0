/*
 * Routes the dialog's close-button click to closeAd, which cancels the dialog and stores clicks.
 */
package com.renbezo;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final InsertAd owner;

	CloseClickListener(InsertAd insertAd) {
		owner = insertAd;
	}

	@Override
	public void onClick(View v) {
		owner.closeAd();
	}
}
