/*
 * Calls FloatService.loadLocalData(false) off the main thread, and calls scheduleCreate only when
 * that returns true.
 */
package com.renbezo;

/**
 * 从本地文件载入悬浮窗的广告
 */
class AdLoadThread extends Thread {
	final FloatService service;

	AdLoadThread(FloatService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.loadLocalData(false)) {
			service.scheduleCreate();
		}
	}
}
