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
    public void onResult(Object paramAnonymousObject) {
        Logger.log("StartpopupsActivity.requestBindCallBack()" + paramAnonymousObject);
        if ((paramAnonymousObject instanceof ErrorResult))
            owner.showError(((ErrorResult)paramAnonymousObject).message);
        else if ((paramAnonymousObject instanceof AdList)) {
            AdList bindList = (AdList)paramAnonymousObject;
            if ((owner.bindData != null) || (bindList.items != null)) {
                if (bindList.items != null)
                {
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
