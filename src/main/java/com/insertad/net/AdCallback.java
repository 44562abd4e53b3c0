package com.insertad.net;

/**
 * 请求结果回调：成功时得到解析后的结果，失败时得到 ErrorResult
 */
public interface AdCallback {
	/**
	 * Callers tell success from failure by testing the response with instanceof ErrorResult.
	 */
	void onResponse(Object response);
}
