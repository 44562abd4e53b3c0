/*
 * Receives the indicator bitmap that IndicatorThread builds and sets it on the given view. The
 * handler is bound to the looper of the thread that created it, so the bitmap is applied on that
 * thread.
 */
package com.renbezo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class  ImageHandler extends Handler{
    private final ImageView imageView;
    final StartPopupAd owner;
    ImageHandler(StartPopupAd owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }
    @Override
    public void handleMessage(Message msg){
        imageView.setImageBitmap((Bitmap) msg.obj);
    }
}
