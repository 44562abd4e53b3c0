/*
 * Draws the page indicator on a worker thread, then hands the bitmap to the callback handler as
 * the message object so it is set on the view outside this thread.
 */
package com.renbezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class IndicatorThread  extends Thread{
    private final int pointCount;
    private final int selectedIndex;
    private final Context context;
    private final Handler callback;
    final StartPopupAd owner;
    IndicatorThread(StartPopupAd owner,int pointCount,int selectedIndex,Context context,Handler callback) {
        this.owner = owner;
        this.pointCount = pointCount;
        this.selectedIndex = selectedIndex;
        this.context=context;
        this.callback=callback;
    }
    public void run(){
        // The selected dot is the position modulo the count; for example, position 7 with 3 pages
        // marks dot 1. A count of zero throws ArithmeticException here.
        Bitmap bitmap = owner.createIndicator(pointCount, selectedIndex % pointCount, context, "point_normal.png", "point_selected.png", 14);
        Message msg = new Message();
        msg.obj = bitmap;
        callback.sendMessage(msg);
    }

}
