package com.renbezo;

/**
 * 唯一的 FloatService
 */
class InstanceHolder {
	static FloatService instance;
}
