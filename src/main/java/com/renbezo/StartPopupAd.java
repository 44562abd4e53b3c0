package com.renbezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.insertad.adapter.AdPageAdapter;
import com.sk.net.AdCallback;
import com.insertad.net.AdItem;
import com.insertad.net.HttpAdRequester;
import com.insertad.util.CustomGallery;
import com.insertad.util.Logger;
import com.insertad.util.SystemUtils;
import com.insertad.util.UpdateChecker;

import java.io.File;

public class StartPopupAd extends BaseActivity {
    public StartPopupAd(Context paramContext) {
        super(paramContext);
    }

    ImageView pointView;
    Button closeButton;
    private boolean configPrepared = true;
    public int displayMode = 1;
    public Handler handler = new MainHandler(this);
    AdCallback adCallback = new AdListCallback(this);
    AdCallback bindCallback = new BindCallback(this);

    DialogInterface.OnCancelListener cancelListener = new CancelListener2(this);
    DialogInterface.OnShowListener showListener = new ShowListener2(this);
    View.OnClickListener clickListener = new CloseClickListener2(this);
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener2(this);


    final Bitmap createIndicator(int paramInt1, int paramInt2, Context paramContext, String paramString1, String paramString2, int paramInt3) {
        Canvas localCanvas = new Canvas();
        Bitmap localBitmap1 = SystemUtils.loadAssetBitmap(paramContext, paramString1);
        Bitmap localBitmap2 = SystemUtils.loadAssetBitmap(paramContext, paramString2);
        int i = localBitmap2.getWidth();
        Bitmap localBitmap = Bitmap.createBitmap((i + 10) * (paramInt1 + 1), i + 10, Bitmap.Config.ARGB_8888);
        localCanvas.setBitmap(localBitmap);
        int j = i;
        for (int k = 0; k < paramInt1; k++) {
            if (k == paramInt2)
                localCanvas.drawBitmap(localBitmap2, j, 0.0F, null);
            else
                localCanvas.drawBitmap(localBitmap1, j, 0.0F, null);
            j += i + 10;
        }
        return localBitmap;
    }

    final void loadIndicator(int paramInt1, int paramInt2, Context paramContext, ImageView paramImageView) {
        new IndicatorThread(this,paramInt1, paramInt2, paramContext, new ImageHandler(this,paramImageView)).start();
    }

    final void showError(String paramString) {
        Message localMessage = this.handler.obtainMessage();
        localMessage.what = -1;
        localMessage.obj = paramString;
        this.handler.sendMessage(localMessage);
    }

    final void showAd() {
        if ((!(this.context instanceof Activity)) || (!((Activity)this.context).isFinishing())) {
            if (this.displayMode == 0) {
                this.adapter.gridMode = true;
            }
            File[] arrayOfFile;
            switch (this.displayMode) {
                default:
                    break;
                case 0:
                    // Move ads whose APK already lies on external storage to the front
                    arrayOfFile = Environment.getExternalStorageDirectory().listFiles(new ApkFileFilter(this) );
                    if ((arrayOfFile != null) && (arrayOfFile.length > 0) && (adData != null) && (adData.items != null) && (adData.items.length > 0)) {
                        int j = 0;
                        for (int k = 0; k < adData.items.length; k++) {
                            if ((adData.items[k].appUrl != null) && (adData.items[k].appUrl.length() >= 1)) {
                                String str = adData.items[k].appUrl.substring(1 + adData.items[k].appUrl.lastIndexOf('/'));
                                for (int m = 0; m < arrayOfFile.length; m++)
                                    if (str.equals(arrayOfFile[m].getName())) {
                                        if (j != k) {
                                            AdItem localAdItem = adData.items[j];
                                            adData.items[j] = adData.items[k];
                                            adData.items[k] = localAdItem;
                                        }
                                        j++;
                                        this.configPrepared = false;
                                        break;
                                    }
                            }
                        }
                    }
                    showListDialog();
                    break;
                case 1:
                    if (isType6Open())
                        showPopupAd();
                    break;
            }
        } else {
            System.out.println("StartpopupsActivity.showDialog(上下文异常)");
        }
    }

    private void showListDialog() {
        LinearLayout localLinearLayout1 = new LinearLayout(this.context);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -1);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout localRelativeLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
        localRelativeLayout.setLayoutParams(localLayoutParams2);
        localRelativeLayout.setBackgroundColor(-16777216);
        TextView localTextView = new TextView(this.context);
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams3.addRule(9);
        localLayoutParams3.setMargins(10, 5, 30, 0);
        localLayoutParams3.addRule(15);
        localTextView.setPadding(10, 5, 30, 0);
        localTextView.setLayoutParams(localLayoutParams3);
        localTextView.setText("应用推荐");
        localTextView.setTextColor(-1);
        localTextView.setTextSize(16.0F);
        localTextView.setId(1);
        Button localButton = new Button(this.context);
        RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams4.setMargins(0, 5, 5, 0);
        localLayoutParams4.addRule(11);
        localButton.setPadding(0, 5, 5, 0);
        localButton.setLayoutParams(localLayoutParams4);
        localButton.setBackgroundResource(17301560);
        localRelativeLayout.addView(localTextView);
        localRelativeLayout.addView(localButton);
        LinearLayout localLinearLayout2 = new LinearLayout(this.context);
        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(-1, -1);
        localLinearLayout2.setPadding(16, 8, 16, 8);
        localLinearLayout2.setLayoutParams(localLayoutParams5);
        localButton.setOnClickListener(this.clickListener);
        GridView localGridView = new GridView(this.context);
        localGridView.setOnItemClickListener(this.itemClickListener);
        localGridView.setAdapter(this.adapter);
        localGridView.setNumColumns(3);
        localLinearLayout2.addView(localGridView);
        localLinearLayout1.addView(localRelativeLayout);
        localLinearLayout1.addView(localLinearLayout2);
        this.showing = true;
        this.dialog = new Dialog(this.context, 16973840);
        this.dialog.getWindow().setType(2003);
        this.dialog.requestWindowFeature(1);
        this.dialog.setOnShowListener(this.showListener);
        this.dialog.setOnCancelListener(this.cancelListener);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.show();
        this.dialog.addContentView(localLinearLayout1, localLayoutParams1);
        Window localWindow = this.dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams6 = localWindow.getAttributes();
        localLayoutParams6.gravity = 17;
        localLayoutParams6.dimAmount = 0.0F;
        Display localDisplay = localWindow.getWindowManager().getDefaultDisplay();
        int i = this.context.getResources().getConfiguration().orientation;
        if (i == 2) {
            localLayoutParams6.height = ((int)(localDisplay.getHeight() * 0.8D));
            localLayoutParams6.width = ((int)(0.9D * localDisplay.getHeight()));
        } else if (i == 1) {
            localLayoutParams6.height = ((int)(localDisplay.getWidth() * 0.8D));
            localLayoutParams6.width = ((int)(localDisplay.getWidth() * 0.8D));
        } else {
            localLayoutParams6.height = ((int)(localDisplay.getWidth() * 0.8D));
            localLayoutParams6.width = ((int)(localDisplay.getWidth() * 0.8D));
        }
        this.dialog.getWindow().setAttributes(localLayoutParams6);
    }

    private void showPopupAd() {
        RelativeLayout localRelativeLayout1 = new RelativeLayout(this.context);
        localRelativeLayout1.setBackgroundColor(16777215);
        localRelativeLayout1.setId(10086);
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -1);
        localLayoutParams1.setMargins(0, 10, 0, 10);
        CustomGallery localCustomGallery = new CustomGallery(this.context);
        localCustomGallery.setPadding(0, 10, 0, 10);
        localCustomGallery.setLayoutParams(localLayoutParams1);
        localCustomGallery.setBackgroundColor(15658734);
        localCustomGallery.setFadingEdgeLength(0);
        localCustomGallery.setSpacing(30);
        localCustomGallery.setUnselectedAlpha(1.0F);
        localCustomGallery.setAdapter(new AdPageAdapter(this, adData));
        localCustomGallery.setOnItemSelectedListener(new IndicatorSelectListener(this));
        localCustomGallery.setOnItemClickListener(this.itemClickListener);
        localRelativeLayout1.addView(localCustomGallery);
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams2.addRule(11);
        localLayoutParams2.setMargins(10, 20, 2, 10);
        this.closeButton = new Button(this.context);
        this.closeButton.setBackgroundResource(17301560);
        this.closeButton.setOnClickListener(this.clickListener);
        this.closeButton.setVisibility(View.GONE);
        localRelativeLayout1.addView(this.closeButton, localLayoutParams2);
        // Reveal the close button after two seconds
        Handler handler = new ShowButtonHandler(this);
        handler.sendMessageDelayed(handler.obtainMessage(), 2000L);
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams3.addRule(14);
        localLayoutParams3.addRule(12);
        localLayoutParams3.setMargins(10, 10, 10, 50);
        this.pointView = new ImageView(this.context);
        localRelativeLayout1.addView(this.pointView, localLayoutParams3);
        this.showing = true;
        this.dialog = new Dialog(this.context, 16973840);
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(localRelativeLayout1);
        this.dialog.setOnShowListener(this.showListener);
        this.dialog.setOnCancelListener(this.cancelListener);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.show();
        Display localDisplay = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
        Window localWindow = this.dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams4 = localWindow.getAttributes();
        localWindow.setBackgroundDrawable(new ColorDrawable(16711680));
        localLayoutParams4.gravity = 17;
        int i = this.context.getResources().getConfiguration().orientation;
        if (i == 2) {
            localLayoutParams4.height = ((int)(localDisplay.getHeight() * 0.8D));
            localLayoutParams4.width = ((int)(localDisplay.getHeight() * 0.8D));
        } else if (i == 1) {
            localLayoutParams4.height = ((int)(localDisplay.getWidth() * 0.8D));
            localLayoutParams4.width = ((int)(localDisplay.getWidth() * 0.8D));
        } else {
            localLayoutParams4.height = ((int)(localDisplay.getWidth() * 0.8D));
            localLayoutParams4.width = ((int)(localDisplay.getWidth() * 0.8D));
        }
        this.dialog.getWindow().setAttributes(localLayoutParams4);
    }

    final void markChanged() {
        Message localMessage = this.handler.obtainMessage();
        localMessage.what = 1;
        this.handler.sendMessage(localMessage);
        UpdateChecker.getPreferences(this.context).edit().putBoolean("change", false).commit();
    }

    public void closeAd() {
        Logger.log("StartpopupsActivity.closeAD()");
        this.dialog.cancel();
        Logger.log("com.sk.StartpopupsActivity.showDialog().(点击关闭按钮)");
    }

    public void requestAds() {
        if (!SystemUtils.isNetworkAvailable(this.context)) {
            showError("没有网络连接");
        } else {
            try {
	                HttpAdRequester.post(context,2,1,"https://service.adhost.example:8808/getApp.php",null,new UpdateCallback(this));
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            if (UpdateChecker.checkKitUpdate(this.context, true)) {
                new StartPopupAd(this.context).resetAds();
                System.out.println("初始化了数据2");
            }
        }
    }

    public void scheduleAdLoad() {
        Message localMessage = this.handler.obtainMessage();
        localMessage.what = 10;
        this.handler.sendMessage(localMessage);
    }

    public void resetAds() {
        adData = null;
        adapter = null;
        SharedPreferences localSharedPreferences = UpdateChecker.getPreferences(this.context);
        localSharedPreferences.edit().putBoolean("float_is_close", false).commit();
        Message localMessage = this.handler.obtainMessage();
        localMessage.what = 20;
        this.handler.sendMessage(localMessage);
    }
}
