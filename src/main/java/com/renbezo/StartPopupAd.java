/*
 * Shows ads in a dialog, either a three-column grid when displayMode is 0 or a swipeable gallery
 * with a page-dot indicator when it is 1. requestAds fetches the app config, and its reply calls
 * scheduleAdLoad. MainHandler then decides between fetching ad lists and using cached ones, while
 * AdListCallback and BindCallback fill the shared static adData and the bindData. Every listener
 * and handler object holds this instance and calls back into its package methods, and showing is
 * routed through the handler's messages. Both dialogs refuse back-key and outside-touch dismissal,
 * so the close button's closeAd is the shown way to end them.
 */
package com.renbezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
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
    public StartPopupAd(Context context) {
        super(context);
    }

    /**
     * Created by showPopupAd; IndicatorSelectListener draws the page dots into it.
     */
    ImageView pointView;
    /**
     * Added hidden in gallery mode and made visible by ShowButtonHandler after 2000 ms.
     */
    Button closeButton;
    /**
     * Cleared in showAd whenever an ad whose APK file is found gets moved to the front.
     */
    private boolean configPrepared = true;
    /**
     * Mode 0 builds the grid dialog and mode 1 the gallery popup; any other value makes showAd
     * show nothing.
     */
    public int displayMode = 1;
    /**
     * A Handler built with no looper argument binds to the thread that constructs this object, so
     * every message below runs there; that thread must have a looper.
     */
    public Handler handler = new MainHandler(this);
    AdCallback adCallback = new AdListCallback(this);
    AdCallback bindCallback = new BindCallback(this);

    DialogInterface.OnCancelListener cancelListener = new CancelListener2(this);
    DialogInterface.OnShowListener showListener = new ShowListener2(this);
    View.OnClickListener clickListener = new CloseClickListener2(this);
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener2(this);


    /**
     * Draws pointCount dots side by side into one ARGB strip whose height is the dot diameter plus
     * 10. The diameter comes from the selected bitmap's width, and dots start at x equal to the
     * diameter, stepping by diameter plus 10. For example, 14 px dots and 3 pages give a 96 by 24
     * strip with dots at x 14, 38 and 62.
     */
    final Bitmap createIndicator(int pointCount, int selectedIndex, Context ctx, String normalName, String selectedName, int dip) {
        Canvas canvas = new Canvas();
        Bitmap normalPoint = SystemUtils.loadAssetBitmap(ctx, normalName);
        Bitmap selectedPoint = SystemUtils.loadAssetBitmap(ctx, selectedName);
        int diameter = selectedPoint.getWidth();
        // The extra cell from pointCount + 1 makes room for the left offset of one diameter plus
        // the gaps.
        Bitmap strip = Bitmap.createBitmap((diameter + 10) * (pointCount + 1), diameter + 10, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(strip);
        int x = diameter;
        for (int i = 0; i < pointCount; i++) {
            // A selectedIndex outside 0 to pointCount - 1 leaves every dot drawn as normal.
            if (i == selectedIndex)
                canvas.drawBitmap(selectedPoint, x, 0.0F, null);
            else
                canvas.drawBitmap(normalPoint, x, 0.0F, null);
            x += diameter + 10;
        }
        return strip;
    }

    /**
     * Each call starts a new thread and a new ImageHandler; the handler binds to the calling
     * thread, so calls must come from a looper thread such as the UI thread.
     */
    final void loadIndicator(int pointCount, int selectedIndex, Context context, ImageView imageView) {
        new IndicatorThread(this,pointCount, selectedIndex, context, new ImageHandler(this,imageView)).start();
    }

    /**
     * The value -1 lands in MainHandler's default case, which clears showing and toasts the
     * message on the handler's thread.
     */
    final void showError(String message) {
        Message msg = this.handler.obtainMessage();
        msg.what = -1;
        msg.obj = message;
        this.handler.sendMessage(msg);
    }

    /**
     * Does nothing but log when the context is a finishing Activity; a non-Activity context always
     * goes ahead.
     */
    final void showAd() {
        if ((!(this.context instanceof Activity)) || (!((Activity)this.context).isFinishing())) {
            if (this.displayMode == 0) {
                // Grid mode dereferences the adapter, so it must already be set when mode is 0.
                this.adapter.gridMode = true;
            }
            File[] apkFiles;
            switch (this.displayMode) {
                default:
                    break;
                case 0:
                    // Move ads whose APK already lies on external storage to the front
                    apkFiles = Environment.getExternalStorageDirectory().listFiles(new ApkFileFilter(this) );
                    if ((apkFiles != null) && (apkFiles.length > 0) && (adData != null) && (adData.items != null) && (adData.items.length > 0)) {
                        // front counts ads already moved, and each match swaps item k into slot
                        // front. For example, with items A, B and C and only C's APK present,
                        // slots 0 and 2 swap to give C, B, A and front becomes 1. The order of
                        // unmatched ads can change.
                        int front = 0;
                        for (int k = 0; k < adData.items.length; k++) {
                            if ((adData.items[k].appUrl != null) && (adData.items[k].appUrl.length() >= 1)) {
                                // The file name is the text after the last '/', so "a/b/app.apk"
                                // gives "app.apk"; a URL without a slash yields the whole string.
                                String apkName = adData.items[k].appUrl.substring(1 + adData.items[k].appUrl.lastIndexOf('/'));
                                for (int m = 0; m < apkFiles.length; m++)
                                    if (apkName.equals(apkFiles[m].getName())) {
                                        if (front != k) {
                                            AdItem swap = adData.items[front];
                                            adData.items[front] = adData.items[k];
                                            adData.items[k] = swap;
                                        }
                                        front++;
                                        this.configPrepared = false;
                                        // Stopping at the first matching file moves each ad at
                                        // most once.
                                        break;
                                    }
                            }
                        }
                    }
                    showListDialog();
                    break;
                case 1:
                    // Gallery mode also needs isType6Open, otherwise nothing is shown.
                    if (isType6Open())
                        showPopupAd();
                    break;
            }
        } else {
            System.out.println("StartpopupsActivity.showDialog(上下文异常)");
        }
    }

    /**
     * Builds a black title bar holding a title and a close button, above a three-column GridView
     * bound to the adapter, and shows it as a system-alert window. After show, the window is
     * centred with no dim. In landscape its height is 80% and its width 90% of the display height,
     * so a 1080 px tall display gives 864 by 972. In other orientations both sides are 80% of the
     * display width, so 720 px gives 576 square.
     */
    private void showListDialog() {
        LinearLayout rootLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout titleBar = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(this.context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.setMargins(10, 5, 30, 0);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setPadding(10, 5, 30, 0);
        title.setLayoutParams(titleParams);
        title.setText("应用推荐");
        title.setTextColor(Color.WHITE);
        title.setTextSize(16.0F);
        title.setId(1);
        Button listCloseButton = new Button(this.context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.setMargins(0, 5, 5, 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        listCloseButton.setPadding(0, 5, 5, 0);
        listCloseButton.setLayoutParams(closeParams);
        listCloseButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        titleBar.addView(title);
        titleBar.addView(listCloseButton);
        LinearLayout gridLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridLayout.setPadding(16, 8, 16, 8);
        gridLayout.setLayoutParams(gridLayoutParams);
        listCloseButton.setOnClickListener(this.clickListener);
        GridView grid = new GridView(this.context);
        grid.setOnItemClickListener(this.itemClickListener);
        grid.setAdapter(this.adapter);
        grid.setNumColumns(3);
        gridLayout.addView(grid);
        rootLayout.addView(titleBar);
        rootLayout.addView(gridLayout);
        this.showing = true;
        this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
        // TYPE_SYSTEM_ALERT lets the window appear without an Activity token, which needs the
        // system alert window permission.
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setOnShowListener(this.showListener);
        this.dialog.setOnCancelListener(this.cancelListener);
        this.dialog.setCanceledOnTouchOutside(false);
        // With cancel by back key and by outside touch both turned off, the close button's closeAd
        // is what cancels this dialog.
        this.dialog.setCancelable(false);
        this.dialog.show();
        this.dialog.addContentView(rootLayout, rootParams);
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.dimAmount = 0.0F;
        Display display = window.getWindowManager().getDefaultDisplay();
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowParams.height = ((int)(display.getHeight() * 0.8D));
            windowParams.width = ((int)(0.9D * display.getHeight()));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.height = ((int)(display.getWidth() * 0.8D));
            windowParams.width = ((int)(display.getWidth() * 0.8D));
        } else {
            windowParams.height = ((int)(display.getWidth() * 0.8D));
            windowParams.width = ((int)(display.getWidth() * 0.8D));
        }
        this.dialog.getWindow().setAttributes(windowParams);
    }

    /**
     * Builds the gallery popup. The gallery pages over the static adData through AdPageAdapter and
     * drives the dot indicator on selection. A close button is added hidden and revealed after
     * 2000 ms, and pointView sits centred at the bottom. The window is centred; in landscape both
     * sides are 80% of the display height, and otherwise both are 80% of the display width.
     */
    private void showPopupAd() {
        RelativeLayout dialogLayout = new RelativeLayout(this.context);
        // The int colour has zero alpha in its top byte, so this background and the gallery's and
        // window's below all draw fully transparent.
        dialogLayout.setBackgroundColor(0xFFFFFF);
        dialogLayout.setId(10086);
        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        galleryParams.setMargins(0, 10, 0, 10);
        CustomGallery gallery = new CustomGallery(this.context);
        gallery.setPadding(0, 10, 0, 10);
        gallery.setLayoutParams(galleryParams);
        gallery.setBackgroundColor(0xEEEEEE);
        gallery.setFadingEdgeLength(0);
        gallery.setSpacing(30);
        gallery.setUnselectedAlpha(1.0F);
        gallery.setAdapter(new AdPageAdapter(this, adData));
        gallery.setOnItemSelectedListener(new IndicatorSelectListener(this));
        gallery.setOnItemClickListener(this.itemClickListener);
        dialogLayout.addView(gallery);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(10, 20, 2, 10);
        this.closeButton = new Button(this.context);
        this.closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        this.closeButton.setOnClickListener(this.clickListener);
        this.closeButton.setVisibility(View.GONE);
        dialogLayout.addView(this.closeButton, closeParams);
        // Reveal the close button after two seconds
        Handler handler = new ShowButtonHandler(this);
        // The delayed message goes to a new ShowButtonHandler, which sets closeButton visible when
        // it arrives.
        handler.sendMessageDelayed(handler.obtainMessage(), 2000L);
        RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pointParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointParams.setMargins(10, 10, 10, 50);
        this.pointView = new ImageView(this.context);
        dialogLayout.addView(this.pointView, pointParams);
        // showing is set before the dialog opens, and MainHandler's default case resets it.
        this.showing = true;
        this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(dialogLayout);
        this.dialog.setOnShowListener(this.showListener);
        this.dialog.setOnCancelListener(this.cancelListener);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.show();
        Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0xFF0000));
        windowParams.gravity = Gravity.CENTER;
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowParams.height = ((int)(display.getHeight() * 0.8D));
            windowParams.width = ((int)(display.getHeight() * 0.8D));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.height = ((int)(display.getWidth() * 0.8D));
            windowParams.width = ((int)(display.getWidth() * 0.8D));
        } else {
            windowParams.height = ((int)(display.getWidth() * 0.8D));
            windowParams.width = ((int)(display.getWidth() * 0.8D));
        }
        this.dialog.getWindow().setAttributes(windowParams);
    }

    /**
     * Posting what 1 rather than calling showAd lets worker threads such as CheckAdsThread trigger
     * the show on the handler's thread. It then writes false under "change" in the update
     * preferences.
     */
    final void markChanged() {
        Message msg = this.handler.obtainMessage();
        msg.what = 1;
        this.handler.sendMessage(msg);
        UpdateChecker.getPreferences(this.context).edit().putBoolean("change", false).commit();
    }

    /**
     * The dialog must already exist, meaning one of the show methods ran. Cancelling fires
     * CancelListener2, which calls onStop and onDestroy.
     */
    public void closeAd() {
        Logger.log("StartpopupsActivity.closeAD()");
        this.dialog.cancel();
        Logger.log("com.sk.StartpopupsActivity.showDialog().(点击关闭按钮)");
    }

    /**
     * With no network it only shows an error toast. Otherwise it posts the config request, whose
     * UpdateCallback reply schedules the ad load. Any exception from the post is printed so the
     * update check below still runs. When checkKitUpdate returns true, a new instance's resetAds
     * clears the shared static adData and requests both lists through that instance's own handler.
     */
    public void requestAds() {
        if (!SystemUtils.isNetworkAvailable(this.context)) {
            showError("没有网络连接");
        } else {
            try {
	                HttpAdRequester.post(context,2,1,"https://service.adhost.example:8808/getApp.php",null,new UpdateCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (UpdateChecker.checkKitUpdate(this.context, true)) {
                new StartPopupAd(this.context).resetAds();
                System.out.println("初始化了数据2");
            }
        }
    }

    /**
     * Message 10 enters MainHandler's show-or-fetch path rather than fetching directly.
     */
    public void scheduleAdLoad() {
        Message msg = this.handler.obtainMessage();
        msg.what = 10;
        this.handler.sendMessage(msg);
    }

    /**
     * Clears the ad data and adapter, resets "float_is_close" to false, then sends message 20,
     * which fetches both lists without the time or update checks.
     */
    public void resetAds() {
        adData = null;
        adapter = null;
        SharedPreferences settings = UpdateChecker.getPreferences(this.context);
        settings.edit().putBoolean("float_is_close", false).commit();
        Message msg = this.handler.obtainMessage();
        msg.what = 20;
        this.handler.sendMessage(msg);
    }
}
