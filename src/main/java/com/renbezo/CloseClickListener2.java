/*
 * Click handler for the close button in both dialog layouts; closeAd cancels the dialog, which
 * sets off CancelListener2.
 */
package com.renbezo;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
    final StartPopupAd owner;
    CloseClickListener2(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.closeAd();
    }
}
