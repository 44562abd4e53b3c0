package com.slm;

/**
 * 第二个同样的服务：插屏广告和下载可以与悬浮窗同时运行
 */
public class LMSK extends LMS {
}
