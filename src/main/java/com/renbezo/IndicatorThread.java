package com.renbezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class IndicatorThread  extends Thread{
    private final int index;
    private final int count;
    private final Context context;
    private final Handler callback;
    final StartPopupAd owner;
    IndicatorThread(StartPopupAd owner,int index,int count,Context context,Handler callback) {
        this.owner = owner;
        this.index = index;
        this.count = count;
        this.context=context;
        this.callback=callback;
    }
    public void run(){
        Bitmap bt = owner.createIndicator(index, count % index, context, "point_normal.png", "point_selected.png", 14);
        Message localMessage = new Message();
        localMessage.obj = bt;
        callback.sendMessage(localMessage);
    }

}
