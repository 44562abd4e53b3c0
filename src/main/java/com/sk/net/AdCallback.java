package com.sk.net;

/**
 * 同一个回调的另一个名字：HttpAdRequester 把结果交给 onResult
 */
public interface AdCallback extends com.insertad.net.AdCallback {
	void onResult(Object result);

	@Override
	default void onResponse(Object response) {
		onResult(response);
	}
}
