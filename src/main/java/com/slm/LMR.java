package com.slm;

import com.renbezo.BootReceiver;

/**
 * 清单里登记的广播接收器：就是 BootReceiver
 */
public class LMR extends BootReceiver {
}
