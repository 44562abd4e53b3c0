package com.sk.image;

/**
 * 在 TaskExecutor 上加载一张图片的任务
 */
public abstract class AsyncImageTask implements Runnable {
	protected final String url;

	public AsyncImageTask(String url) {
		this.url = url;
	}
}
