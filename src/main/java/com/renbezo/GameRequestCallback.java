/*
 * Receives the result of the floating window's game list request and hands it to FloatService. A
 * failure sets loadState to 0. An AdList becomes gameData and is wrapped in a new static
 * AppGridAdapter before message 2 goes to the service handler. Any other response is only logged.
 */
package com.renbezo;

import com.insertad.adapter.AppGridAdapter;
import com.insertad.net.AdCallback;
import com.insertad.net.AdList;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

/**
 * 悬浮窗的游戏列表
 */
class GameRequestCallback implements AdCallback {
	final FloatService service;

	GameRequestCallback(FloatService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Object response) {
		Logger.log("FloatService.gameCallBack()" + response);
		if (response instanceof ErrorResult) {
			service.loadState = 0;
		} else if (response instanceof AdList) {
			service.gameData = (AdList) response;
			FloatService.gameAdapter = new AppGridAdapter(service, service.gameData);
			// Sent after gameAdapter is assigned, so whatever handles message 2 finds the adapter
			// already set.
			service.handler.sendEmptyMessage(2);
		}
	}
}
