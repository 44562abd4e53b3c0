package com.sk.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载的线程池
 */
public class TaskExecutor {
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public void execute(Runnable task, int scrollState) {
		pool.execute(task);
	}

	public void shutdown() {
		pool.shutdownNow();
	}
}
