/*
 * Merges replies to the bind-ads request into the owner's bindData. The first list received is
 * taken as is. Later lists have their items appended and their count added. An error reply is sent
 * to the owner's error path instead.
 */
package com.renbezo;

import com.sk.net.AdCallback;
import com.insertad.net.AdList;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

class BindCallback implements AdCallback {
    final StartPopupAd owner;
    BindCallback(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object response) {
        Logger.log("StartpopupsActivity.requestBindCallBack()" + response);
        if ((response instanceof ErrorResult))
            owner.showError(((ErrorResult)response).message);
        else if ((response instanceof AdList)) {
            AdList bindList = (AdList)response;
            // With bindData still null and a reply without items, nothing is merged or saved. With
            // bindData already set and a reply without items, the merge is skipped but saveBindAds
            // still runs.
            if ((owner.bindData != null) || (bindList.items != null)) {
                if (bindList.items != null)
                {
                    // An empty item array only adds its count; for example, a stored count of 4
                    // plus a reply count of 2 gives 6, with no new items.
                    if (bindList.items.length <= 0) {
                        if (owner.bindData == null)
                            owner.bindData = bindList;
                        else {
                            owner.bindData.count += bindList.count;
                        }
                    } else {
                        if (owner.bindData == null) {
                            owner.bindData = bindList;
                        } else {
                            owner.bindData.appendItems(bindList.items);
                            owner.bindData.count += bindList.count;
                        }
                    }
                }
                owner.saveBindAds();
            }
        }
    }
}
