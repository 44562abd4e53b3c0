package com.renbezo;

import com.insertad.net.AdCallback;
import com.insertad.net.ErrorResult;
import com.insertad.util.Logger;

/**
 * 只在请求成功时被调用的回调
 */
public abstract class AsyncRequestCallback implements AdCallback {

	/**
	 * Subclasses receive only responses that are not ErrorResult.
	 */
	public abstract void requestSuc(Object object);

	@Override
	public void onResponse(Object response) {
		if (response instanceof ErrorResult) {
			// A failure is logged with its detail and then dropped; requestSuc is not called.
			Logger.log("AsyncRequestCallback(请求失败)" + ((ErrorResult) response).detail);
		} else {
			requestSuc(response);
		}
	}
}
