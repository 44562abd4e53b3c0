package com.insertad.net;

/**
 * getApp.php 返回的配置
 */
public class AdConfig {
	/**
	 * Settings read by parseConfig, which BaseActivity.saveAdConfig writes into preferences.
	 */
	public boolean status;
	public String frequency;
	public String timeInterval;
	/** 开启的广告类型 */
	public String[] types;
}
