/*
 * Target of the delayed message that showPopupAd posts; when it fires, it makes the popup's close
 * button visible.
 */
package com.renbezo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ShowButtonHandler extends Handler {
    final StartPopupAd owner;
    ShowButtonHandler(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.closeButton.setVisibility(View.VISIBLE);
    }
}
