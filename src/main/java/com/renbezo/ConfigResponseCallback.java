/*
 * Receives the app-config reply started by fetchAds: an error is only logged, while an AdConfig is
 * saved and then triggers requestAds, so ad fetching begins only after the config is stored.
 */
package com.renbezo;

import com.insertad.net.AdCallback;
import com.insertad.net.AdConfig;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

class ConfigResponseCallback implements AdCallback
{
  final InsertAd owner;

  ConfigResponseCallback(InsertAd insertAd)
  {
    this.owner = insertAd;
  }

  @Override
  public void onResponse(Object response)
  {
    if ((response instanceof ErrorResult))
      Logger.log("Utils.checkKitUpdate(获取appconfig失败)" + ((ErrorResult)response).detail);
    else if ((response instanceof AdConfig))
    {
      Logger.log("Utils.checkKitUpdate(获取appconfig)");
      AdConfig config = (AdConfig)response;
      this.owner.saveAdConfig(config);
      this.owner.requestAds();
    }
  }
}
