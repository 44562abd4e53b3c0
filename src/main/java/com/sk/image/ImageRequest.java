package com.sk.image;

/**
 * 一次图片请求
 */
public class ImageRequest {
	public final String url;
	public final long time;

	public ImageRequest(String url, long time) {
		this.url = url;
		this.time = time;
	}
}
