/*
 * Builds and shows an interstitial ad dialog holding a swipeable gallery of shuffled ads, a close
 * button and a dot page indicator, and records shows and clicks. Work goes through handler:
 * fetchAds asks for config, whose callback calls requestAds; the handler then fetches ads over
 * HTTP or loads them locally, and notifyAdsReady posts the message that leads to showInsertDialog.
 * Listener fields call back into this instance for show, cancel, close and item events. adData is
 * shared static state written by the response callback and reread from the saved file on each
 * show.
 */
package com.renbezo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.insertad.adapter.AdPageAdapter;
import com.insertad.net.AdCallback;
import com.insertad.net.AdList;
import com.insertad.net.AdParser;
import com.insertad.net.HttpAdRequester;
import com.insertad.util.AdStatsDb;
import com.insertad.util.CustomGallery;
import com.insertad.util.Logger;
import com.insertad.util.SystemUtils;
import com.insertad.util.UpdateChecker;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 插屏广告
 */
public class InsertAd extends BaseActivity {
	/**
	 * The shuffled ads actually on screen; the click and show listeners and reportImpressions
	 * index into it, so it must match the gallery adapter's data.
	 */
	protected AdList adConfig;
	/**
	 * Handles codes -1 (showError), 10 (requestAds) and 1 (notifyAdsReady); bound to the looper of
	 * the thread that constructs this object.
	 */
	public Handler handler = new AdHandler(this);
	private Button closeButton;
	AdCallback adCallback = new AdResponseCallback(this);
	DialogInterface.OnCancelListener cancelListener = new CancelListener(this);
	DialogInterface.OnShowListener showListener = new ShowListener(this);
	View.OnClickListener closeClickListener = new CloseClickListener(this);
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	/**
	 * Null until showInsertDialog builds the layout; ItemSelectedListener draws each new strip
	 * into it.
	 */
	ImageView dotImage;

	public InsertAd(Context context) {
		super(context);
	}

	/**
	 * Draws pointCount dots left to right on a new transparent bitmap, the selected asset at
	 * selectedIndex and the normal one elsewhere. Each slot is the dot width plus 10 px, with one
	 * extra slot for the left padding; e.g. 20 px dots and 8 points give a 270 by 30 px bitmap,
	 * first dot at x=20.
	 */
	final Bitmap createDotStrip(int pointCount, int selectedIndex, Context ctx, String normalName, String selectedName, int dip) {
		Canvas canvas = new Canvas();
		// 画点图片
		Bitmap normalPoint = SystemUtils.loadAssetBitmap(ctx, normalName);
		Bitmap selectedPoint = SystemUtils.loadAssetBitmap(ctx, selectedName);

		// 宽高
		int masure = selectedPoint.getWidth();// 圆点的直径(宽=高)
		int padding = masure;
		int width = (masure + 10) * (1 + pointCount);
		int height = masure + 10;

		Bitmap point = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(point);
		int x = padding;
		for (int i = 0; i < pointCount; i++) {
			if (i == selectedIndex) {
				canvas.drawBitmap(selectedPoint, x, 0, null);
			} else {
				canvas.drawBitmap(normalPoint, x, 0, null);
			}
			x += masure + 10;
		}
		return point;
	}

	/**
	 * The handler is created here on the calling thread, so drawing happens on the new thread
	 * while the bitmap is delivered back to the caller's looper.
	 */
	final void loadDotImage(final int pointCount, final int selectedIndex, final Context context, ImageView imageView) {
		DotImageThread thread = new DotImageThread(this, pointCount, selectedIndex, context, new DotImageHandler(this, imageView));
		thread.start();
	}

	/**
	 * Code -1 falls into the handler's default branch, which disables ads and toasts message.
	 */
	final void showError(String message) {
		Message msg = handler.obtainMessage();
		msg.what = -1;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	final void showAdIfReady() {
		showInsertDialog();
	}
	
	/**
	 * Rereads the saved ad file on every show; a JSONException is printed and leaves the earlier
	 * adData in place. Returns without a dialog when there are no items. insert_is_show is set
	 * true before any check and is reset only by closeAd.
	 */
	@SuppressWarnings("deprecation")
	private void showInsertDialog() {
		SharedPreferences settings = UpdateChecker.getPreferences(context);
		boolean isShow = settings.getBoolean("insert_is_show", false);
		Logger.log("InsertService.init()" + this + " " + isShow);
		settings.edit().putBoolean("insert_is_show", true).commit();
		try {
			String content = SystemUtils.readFile(context.getFilesDir() + "/zan_addata");
			adData = (AdList) new AdParser().parseAds(context, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (adData.items == null || adData.items.length < 1) {
			return;
		}
		// The listeners read adConfig, so it is replaced and shuffled before the adapter is built
		// from it.
		adConfig = adData.copyHead(8);
		adConfig.shuffle();

		// 创建根布局
		RelativeLayout dialogLayout = new RelativeLayout(context);
		// 0xFFFFFF has alpha 0, so this background is fully transparent; the same holds for
		// 0xEEEEEE below.
		dialogLayout.setBackgroundColor(0xFFFFFF);
		RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		parentLp.setMargins(0, 10, 0, 10);
		CustomGallery gallery = new CustomGallery(context);
		gallery.setPadding(0, 10, 0, 10);
		gallery.setLayoutParams(parentLp);
		gallery.setBackgroundColor(0xEEEEEE);
		gallery.setFadingEdgeLength(0);
		gallery.setSpacing(30);
		gallery.setUnselectedAlpha(1.0f);
		gallery.setAdapter(new AdPageAdapter(this, adConfig));

		gallery.setOnItemSelectedListener(new ItemSelectedListener(this));
		gallery.setOnItemClickListener(itemClickListener);
		dialogLayout.addView(gallery);

		RelativeLayout.LayoutParams closeBtParentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeBtParentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtParentLp.setMargins(10, 18, 2, 10);

		closeButton = new Button(context);
		closeButton.setBackgroundResource(android.R.drawable.ic_notification_clear_all);
		closeButton.setOnClickListener(closeClickListener);
		dialogLayout.addView(closeButton, closeBtParentLp);

		RelativeLayout.LayoutParams pointParentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pointParentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pointParentLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();// 为获取屏幕宽、高
		// A bottom margin of 80% of the screen height minus 10 keeps the dots at the top; a 1000
		// px tall screen gives 790.
		pointParentLp.setMargins(10, 0, 10, (int) (display.getHeight() * 0.8) - 10);
		dotImage = new ImageView(context);
		dialogLayout.addView(dotImage, pointParentLp);
		// Turns ads back on, since an earlier error message switches them off.
		adsEnabled = true;
		
		// 创建对话框
		dialog = new Dialog(context, android.R.style.Theme_Dialog);
        // TYPE_SYSTEM_ALERT lets the dialog be shown from a non-activity context; Android requires
        // the overlay permission for this window type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);
		dialog.setOnShowListener(showListener);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(false);// 点击外部不取消
		// The window size is changed after show() by editing its attributes and reapplying them
		// with setAttributes.
		dialog.show();

		//获取窗口对象
		Window dialogWindow = dialog.getWindow();
		//获取窗口对象的参数
		WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0xff0000));//去掉 margin
		//设置对话框宽高,都占屏幕的0.8
		dialogParams.gravity = Gravity.CENTER;
		// The dialog is square at 80% of the shorter side: screen height in landscape, width
		// otherwise; a 1080x1920 portrait screen gives 864x864.
		int screenOrientation = context.getResources().getConfiguration().orientation;//获得屏幕方向
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			dialogParams.height = (int) (display.getHeight() * 0.8);
			dialogParams.width = (int) (display.getHeight() * 0.8);
		}else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			dialogParams.height = (int) (display.getWidth() * 0.8);
			dialogParams.width = (int) (display.getWidth() * 0.8);
		}else {
			dialogParams.height = (int) (display.getWidth() * 0.8);
			dialogParams.width = (int) (display.getWidth() * 0.8);
		}
		//刷新窗口对象的参数
        dialog.getWindow().setAttributes(dialogParams);
	}

	/**
	 * Posted rather than called directly so the fetch-or-load decision runs on the handler's
	 * thread even when invoked from a network callback.
	 */
	final void requestAds() {
		Message msg = handler.obtainMessage();
		msg.what = 10;
		handler.sendMessage(msg);
	}

	/**
	 * Callable from worker threads such as AdLoadThread2, since only a message is sent; also
	 * stores false under the change key.
	 */
	final void notifyAdsReady() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
		UpdateChecker.getPreferences(context).edit().putBoolean("change", false).commit();
	}
	
	/**
	 * cancel() fires CancelListener, which runs onStop and onDestroy; insert_is_show is then
	 * cleared and recorded clicks are folded into the stats database.
	 */
	public void closeAd() {
		Logger.log("InsertADActivity.closeAD()");
		dialog.cancel();
		UpdateChecker.getPreferences(context).edit().putBoolean("insert_is_show", false).commit();
		Logger.log("com.sk.InsertADActivity.showDialog().(点击关闭按钮)");
		reportImpressions();
	}
	
	/**
	 * Without a network it only posts an error; otherwise the config request's callback continues
	 * with requestAds. An exception from posting is printed and the kit update check still runs.
	 */
	public void fetchAds() {
		if (!SystemUtils.isNetworkAvailable(context)) {//网络不可用
			showError("没有网络连接");
		} else {
			try {
				HttpAdRequester.post(context, 2, 1, "https://service.example:8808/getApp.php", null, new ConfigResponseCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			UpdateChecker.checkKitUpdate(context, true);
		}
	}
	
	/**
	 * For each ad on screen, adds the clicks recorded under "clikc" to the stored count at index 1
	 * and writes it back, then clears the record so those clicks are not added again; stored 3
	 * plus 2 recorded saves 5. Skips when no ads are shown or the adapter is empty.
	 */
	public void reportImpressions() {
		if (adConfig == null || adConfig.items == null || adConfig.items.length < 1) {
			return;
		}
		if (adapter == null || adapter.getCount() < 1) {
			return;
		}
		int count = adConfig.items.length;
		AdStatsDb db = AdStatsDb.getInstance(context, 1);
		HashMap<String, Integer> stats = new HashMap<String, Integer>();
		for (int i = 0; i < count; i++) {
			int[] counts;
			String aid;
			aid = adConfig.items[i].id;
			counts = db.getCounts(aid);
			int clicks = getShowRecord("clikc", aid);
			stats.put("click", counts[1] + clicks);
			db.saveCounts(aid, stats);// 保存广告点击数
			// The map is reused, so it is emptied to make each ad's write hold only its own click
			// entry.
			stats.clear();
			clearShowRecord(aid);
		}
	}
}
