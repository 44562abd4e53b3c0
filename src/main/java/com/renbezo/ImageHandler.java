package com.renbezo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class  ImageHandler extends Handler{
    private final ImageView paramImageView;
    final StartPopupAd owner;
    ImageHandler(StartPopupAd owner, ImageView paramImageView) {
        this.owner = owner;
        this.paramImageView = paramImageView;
    }
    @Override
    public void handleMessage(Message msg){
        paramImageView.setImageBitmap((Bitmap) msg.obj);
    }
}
