package com.renbezo;

import com.insertad.adapter.AppGridAdapter;
import com.insertad.net.AdCallback;
import com.insertad.net.AdList;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

/**
 * 悬浮窗的广告列表
 */
class StartPopupsRequestCallback implements AdCallback {
	final FloatService service;

	StartPopupsRequestCallback(FloatService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Object response) {
		Logger.log("FloatService.requestCallBack()" + response);
		if (response instanceof ErrorResult) {
			service.sendToast(((ErrorResult) response).message);
		} else if (response instanceof AdList) {
			service.adData = (AdList) response;
			FloatService.adAdapter = new AppGridAdapter(service, service.adData);
			service.prefs.edit().putLong("getadtime", System.currentTimeMillis()).commit();
			service.saveData();
			service.scheduleCreate();
		}
	}
}
