package com.insertad.net;

/**
 * 一条广告，或者一个下载任务
 */
public class AdItem {
	/**
	 * Fields from id to isLock are filled by parseAds. BaseActivity.startDown copies them into the
	 * fields from adKey on to make a download task.
	 */
	public String id;
	public String name;
	public String icon;
	public String intro;
	public String packageName;
	public String appUrl;
	public String bigPic;
	public String isLock;

	public String adKey;
	public String appName;
	public String iconUrl;
	public String downloadUrl;
	public String showType;
	public String tickerText;
	public int retryCount;
}
