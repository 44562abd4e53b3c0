/*
 * Failure outcome passed to an AdCallback in place of a parsed result.
 */
package com.insertad.net;

/**
 * 请求失败的结果
 */
public class ErrorResult {
	/** 给用户看的提示 */
	public String message;
	/** 写进日志的详情 */
	public String detail;

	public ErrorResult(String message, String detail) {
		this.message = message;
		this.detail = detail;
	}
}
