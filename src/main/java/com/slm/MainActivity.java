package com.slm;

import android.app.Activity;
import android.os.Bundle;

import com.renbezo.BootReceiver;
import com.renbezo.StartPopupAd;

/**
 * 宿主应用的启动界面：显示开屏广告，设置插屏广告的闹钟
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new StartPopupAd(this).requestAds();
		BootReceiver.setInsertWindowsAlarm(this);
	}
}
