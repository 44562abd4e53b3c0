/*
 * Runs a floating overlay: a draggable icon that expands into a panel with two four-column grids,
 * one of recommended apps and one of games. onStartCommand calls init, which marks the overlay as
 * shown and then either posts a create message at once or first fetches ads from the network or
 * loads them locally. createFloat builds the window on the handler's thread and calls createView,
 * which sizes the panel from the screen before buildPanel runs. The float_is_show preference, the
 * static adapters, the window manager and the layout params are shared with the handler, listeners
 * and callbacks.
 */
package com.renbezo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.insertad.adapter.AppGridAdapter;
import com.sk.image.AdLoader;
import com.sk.image.ImageRequest;
import com.sk.image.TaskExecutor;
import com.insertad.net.AdCallback;
import com.insertad.net.AdItem;
import com.insertad.net.AdList;
import com.insertad.net.AdParser;
import com.insertad.net.HttpAdRequester;
import com.insertad.util.AdStatsDb;
import com.insertad.util.Logger;
import com.insertad.util.SystemUtils;
import com.insertad.util.UpdateChecker;
import com.slm.tools.SaveFile;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatService extends AdLauncherBase implements OnClickListener {
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static FloatService getInstance(Context context) {
		if (InstanceHolder.instance == null) {
			InstanceHolder.instance = new FloatService(context);
		}
		return InstanceHolder.instance;
	}

	private FloatService(Context context) {
		super(context);
		Logger.info("FloatService.onCreate(bat)");
	}

	/**
	 * Posts message -1, so FloatHandler first clears the float_is_show flag and then shows the
	 * string as a short toast.
	 */
	void sendToast(String string) {
		Message msg = handler.obtainMessage();
		msg.what = -1;
		msg.obj = string;
		handler.sendMessage(msg);
	}

	/**
	 * Defers createFloat to the handler's thread through message 1, and resets the "change" entry
	 * in the update-checker preferences.
	 */
	final void scheduleCreate() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);

		SharedPreferences mPrefs = UpdateChecker
				.getPreferences(appContext);
		mPrefs.edit().putBoolean("change", false).commit();
	}

	/**
	 * If float_is_show is already true, nothing happens. Otherwise the flag is set first, so a
	 * second call returns early. The rest runs only when type "4" is open.
	 */
	private void init() {
		prefs = UpdateChecker
				.getPreferences(appContext);
		boolean isShow = prefs.getBoolean("float_is_show", false);
		Logger.info("FloatService.init()" + this + " " + isShow);
		if (isShow) {
			Logger.info("FloatService.init(已经显示悬浮窗)");
		} else {
			prefs.edit().putBoolean("float_is_show", true).commit();
			if (BaseActivity.isOpenTheType(appContext, "4")) {
				// Resetting loadState to 0 and dropping the game adapter makes the next expand or
				// game-tab click fetch games again.
				loadState = 0;// 初始化清0
				gameAdapter = null;
				// Ads are already in memory, so the window can be built right away.
				if (adAdapter != null) {
					scheduleCreate();
				}
				// 如果没有数据，则先拉取数据
				else {
					boolean dataLoaded = false;
					BaseActivity baseActivity = new BaseActivity(appContext);
					// waitreload is the age in ms of the last stored fetch time. Example: a fetch
					// 3000 ms ago gives 3000, which is within 5 s, so dataLoaded is true and
					// AdLoadThread runs. With no stored time, the default 0 makes waitreload the
					// full current time, which is over 5000, so the network is asked if
					// isUpdateDue allows.
					long waitreload = System.currentTimeMillis()
							- prefs.getLong("getadtime", 0);
					if (waitreload == 0 || waitreload > 5 * 1000) {
						dataLoaded = false;
					} else {
						dataLoaded = true;
					}
					if (!dataLoaded && baseActivity.isUpdateDue()) {
						HashMap<String, String> reqParams = new HashMap<String, String>();
						reqParams.clear();
						reqParams.put("page", "" + pageNo);
						reqParams.put("type", "float");
						// Requests page pageNo of type float; the reply goes to adCallback.
						HttpAdRequester.request(
								appContext,
								"https://ads.example:8808/getAds.php",
								reqParams, adCallback);
					} else {
						new AdLoadThread(this).start();
					}
				}
			}
		}
	}

	/**
	 * Pushes the shared layoutParams to the window; if the update throws, the view is removed from
	 * the window manager instead.
	 */
	final void updateLayout() {
		try {
			windowManager.updateViewLayout(floatView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
			windowManager.removeView(floatView);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("FloatService.onStartCommand(==========)" + flags + " " + startId);
		// Flags 1 and 3 include START_FLAG_REDELIVERY, meaning the intent was redelivered after
		// the process died. The stale shown flag is cleared so init can rebuild the window. Flag 2
		// alone leaves it set.
		if(flags == 1 || flags == 3)
		{
			if(prefs == null)
			{
				prefs = UpdateChecker.getPreferences(appContext);
			}
			prefs.edit().putBoolean("float_is_show", false).commit();
		}
		// Without a network, init is skipped and START_NOT_STICKY tells the system not to restart
		// the service. Otherwise START_REDELIVER_INTENT gets the intent redelivered after a kill,
		// which is the case the flag check above handles.
		if (SystemUtils.isNetworkAvailable(appContext)) {
			init();
		} else {
			Logger.info("FloatService.onStartCommand(没有网络连接)");
			return Service.START_NOT_STICKY;
		}
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		// Loaded here so that onStartCommand and the touch handlers can write to the preferences.
		prefs = UpdateChecker.getPreferences(appContext);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info("FloatService.onStart()");
	}

	/**
	 * Touch position inside the icon at ACTION_DOWN; each ACTION_MOVE shifts the window by the
	 * change from it.
	 */
	float touchStartX;
	float touchStartY;

	/**
	 * Screen position at ACTION_DOWN. ACTION_UP compares against it to tell a tap from a drag, and
	 * collapse uses it to place the icon.
	 */
	float rawX;
	float rawY;
	/**
	 * Display size read in createFloat; createView derives the panel size from it.
	 */
	int screenWidth;
	private int screenHeight;
	/**
	 * Expanded panel height in px, set in createView before buildPanel uses it for the title bar,
	 * grid and footer heights.
	 */
	private int panelHeight;

	public GestureDetector.OnGestureListener gestureListener = new GridGestureListener(
			this);

	/**
	 * Created in buildPanel. Both grid touch listeners call it, so the grids must not get touches
	 * before buildPanel has run.
	 */
	GestureDetector gestureDetector = null;

	public AdLoader imageLoader;
	public TaskExecutor taskExecutor;

	/**
	 * Loads an image with the default placeholder and no size listener, at scroll state 0.
	 */
	public void inflateImage(String reqUrl, View v) {
		inflateImage(reqUrl, v, null, true, 0);
	}

	/**
	 * Shows reqUrl in v, which must be an ImageView. A usable cached bitmap is set at once and the
	 * method returns; otherwise an ImageLoadTask is queued on taskExecutor with scrollState. Any
	 * exception, including a cast failure, is caught and logged.
	 */
	public void inflateImage(String reqUrl, View v,
			DecodeOptionsListener listener, boolean usedefault, int scrollState) {
		try {
			if(reqUrl != null && !reqUrl.equals("")) {
				// The tag records which URL this view now wants. ImageLoadHandler drops a result
				// whose URL no longer matches, as happens when a grid reuses the view.
				v.setTag(reqUrl);
				ImageRequest request = new ImageRequest(reqUrl, System.currentTimeMillis());
				Bitmap bitmap = imageLoader.getCachedBitmap(request);
				if (bitmap != null) {
					// A recycled cached bitmap cannot be drawn, so it falls through to a fresh
					// load without the view being cleared first.
					if (!bitmap.isRecycled()) {
						((ImageView) v).setImageBitmap(bitmap);
						((ImageView) v).setBackgroundDrawable(null);
						/* 获取原始大小 */
						if (imageLoader != null && listener != null) {
							BitmapFactory.Options bitOpt = new BitmapFactory.Options();
							bitOpt.inJustDecodeBounds = true;
							String url = reqUrl.substring(reqUrl.lastIndexOf("/") + 1);
							String filename = imageLoader.getCacheDir() + url
									+ "_pic";
							BitmapFactory.decodeFile(filename, bitOpt);
							// A zero size means the file could not be read, so the listener is not
							// called.
							if (bitOpt.outHeight != 0 && bitOpt.outWidth != 0) {
								listener.onOptionsDecoded(bitOpt);
							}
						}
						return;
					}
				} else {
					((ImageView) v).setImageBitmap(null);
				}
				taskExecutor.execute(new ImageLoadTask(this, reqUrl,
						request, v, reqUrl, usedefault, listener), scrollState);
			}else {
				Logger.error("inflateimage imgurl=null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("Error --> BaseActivity.inflateImage(): e = "
					+ e.toString());
		}
	}

	/**
	 * Builds and adds the overlay window, called on the handler's thread through message 1. When a
	 * window manager exists and the shown flag is true, the old view is removed first so the
	 * overlay is replaced rather than duplicated.
	 */
	public void createFloat() {
		boolean isshow = prefs.getBoolean("float_is_show", false);
		Logger.info("FloatService.createFloat(=========)" + windowManager + " "
				+ isshow);
		if(windowManager != null && isshow)
		{
			windowManager.removeView(floatView);
		}
		imageLoader = new AdLoader(appContext);
		// The new executor replaces the old one, which is shut down along with its queued image
		// loads.
		if (taskExecutor != null) {
			taskExecutor.shutdown();
		}
		taskExecutor = new TaskExecutor();
		prefs.edit().putBoolean("float_is_show", true).commit();// 表示已经初始化
		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// The screen size must be known before createView, which sizes the panel from it.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		floatView = createView(appContext);
		layoutParams = new LayoutParams();
		context = appContext;
		// Restores the saved position; the defaults are the right edge (x = screen width) and y =
		// 30.
		layoutParams.x = prefs.getInt("x", screenWidth);
		layoutParams.y = prefs.getInt("y", 30);
		// Seeds the drag position that the icon's touch listener updates.
		posX = layoutParams.x;
		posY = layoutParams.y;
		// TYPE_SYSTEM_ALERT draws over other apps, and FLAG_NOT_FOCUSABLE lets key input keep
		// going to the window behind it while collapsed.
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.RGBA_8888;
		windowManager.addView(floatView, layoutParams);
		updateLayout();
		// Records an impression for each loaded ad now that the overlay is showing.
		preloadIcons();
	}

	/**
	 * Holds float_is_show and the saved x/y; assigned in onCreate, onStartCommand or init.
	 */
	protected SharedPreferences prefs;

	LinearLayout rootLayout;
	LinearLayout panel;
	ImageView adArrow, gameArrow;
	ImageView spiritIcon;

	/**
	 * adData backs adAdapter and preloadIcons; gameData backs the game impressions logged by
	 * FloatHandler.
	 */
	protected AdList adData, gameData;
	/**
	 * At 0, expand or the game tab may request games, and both set it to 1 while that request
	 * runs; any other value blocks new requests.
	 */
	protected int loadState;
	protected int pageNo = 1;
	protected Context context;

	/**
	 * These are static, so they outlive one instance and FloatHandler reads them through the
	 * class; init reuses adAdapter to skip fetching.
	 */
	protected static AppGridAdapter adAdapter, gameAdapter;

	/**
	 * Static window state shared by collapse, expand, updateLayout and onDestroy; onDestroy sets
	 * windowManager back to null.
	 */
	public static View floatView;

	public static WindowManager windowManager = null;
	public static WindowManager.LayoutParams layoutParams = null;

	public static float density;

	/**
	 * Changed only by the ad tab click, which clears both the first time adsReady is true.
	 */
	boolean adsReady = true;
	boolean adsLoading = false;

	/**
	 * Fills panel from top to bottom: a title bar 25% of panelHeight tall with two tabs and a
	 * close button, a 10 px strip, two stacked grids 67% tall with one visible at a time, and a
	 * footer 15% tall. Example: panelHeight 540 gives 135, 361 and 81 px.
	 */
	public void buildPanel(Context context) {
		RelativeLayout titleBar = new RelativeLayout(context);
		SystemUtils.setBackgroundFromAsset(context, titleBar,
				"flow_ball_ani_full_green.png");
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (panelHeight * 0.25));
		titleBar.setLayoutParams(titleBarParams);

		TextView adBoard = new TextView(context);
		TextView gameBoard = new TextView(context);
		adArrow = new ImageView(context);
		gameArrow = new ImageView(context);
		RelativeLayout.LayoutParams paramsAdBoard;

		// Fixed ids let the RelativeLayout rules below put the arrows under the tabs and the
		// divider and game tab to the right of other views.
		adBoard.setId(1026);
		paramsAdBoard = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Half the title bar height plus 10; for example, panelHeight 540 gives (int) 67.5 + 10 =
		// 77.
		paramsAdBoard.topMargin = (int) (panelHeight * 0.25 / 2) + 10;
		paramsAdBoard.leftMargin = 15;
		adBoard.setLayoutParams(paramsAdBoard);
		adBoard.setText("应用推荐");
		adBoard.setTextSize(16f);
		adBoard.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		adBoard.setTextColor(Color.WHITE);
		// Selecting the ad tab shows the ad grid and its arrow and hides the game grid and its
		// arrow.
		adBoard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				adBoard.setFocusable(true);
				if (adsReady) {
					adsReady = false;
					adsLoading = false;
				}
				adGrid.setAdapter(adAdapter);
				adGrid.setVisibility(View.VISIBLE);
				gameGrid.setVisibility(View.GONE);
				adArrow.setVisibility(View.VISIBLE);
				gameArrow.setVisibility(View.GONE);
			}
		});
		titleBar.addView(adBoard);

		paramsAdBoard = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsAdBoard.addRule(RelativeLayout.BELOW, adBoard.getId());
		paramsAdBoard.addRule(RelativeLayout.ALIGN_LEFT, adBoard.getId());
		adArrow.setLayoutParams(paramsAdBoard);
		SystemUtils.setBackgroundFromAsset(context, adArrow, "sub.png");
		titleBar.addView(adArrow);

		ImageView splitLine = new ImageView(context);
		splitLine.setId(1028);
		SystemUtils.setBackgroundFromAsset(context, splitLine, "line.png");
		RelativeLayout.LayoutParams paramsSplitLine;

		paramsSplitLine = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsSplitLine.topMargin = (int) (panelHeight * 0.25 / 2) + 15;
		paramsSplitLine.addRule(RelativeLayout.RIGHT_OF, adBoard.getId());
		paramsSplitLine.leftMargin = 30;
		paramsSplitLine.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		splitLine.setLayoutParams(paramsSplitLine);
		titleBar.addView(splitLine);

		gameBoard.setId(1036);
		RelativeLayout.LayoutParams paramsGameBoard = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsGameBoard.topMargin = (int) (panelHeight * 0.25 / 2) + 10;
		paramsGameBoard.addRule(RelativeLayout.RIGHT_OF, splitLine.getId());
		paramsGameBoard.leftMargin = 30;
		gameBoard.setLayoutParams(paramsGameBoard);
		gameBoard.setText("游戏推荐");
		gameBoard.setTextSize(16f);
		gameBoard.setTextColor(Color.WHITE);
		gameBoard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				adGrid.setVisibility(View.GONE);
				gameGrid.setVisibility(View.VISIBLE);
				adArrow.setVisibility(View.GONE);
				gameArrow.setVisibility(View.VISIBLE);
				// This reduces to loadState == 0 with no game adapter. Setting 1 before sending
				// keeps repeated taps from sending more requests.
				if (gameAdapter == null && loadState != 1) {
					if (loadState == 0) {
						loadState = 1;// 下载中...
						HashMap<String, String> reqParams = new HashMap<String, String>();
						reqParams.clear();
						reqParams.put("page", "" + pageNo);
						reqParams.put("type", "float");
						HttpAdRequester
								.request(
										appContext,
										"https://ads.example:8808/gameads.php",
										reqParams, gameCallback);
					}
				}
			}
		});
		titleBar.addView(gameBoard);

		paramsGameBoard = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsGameBoard.addRule(RelativeLayout.BELOW, gameBoard.getId());
		paramsGameBoard.addRule(RelativeLayout.ALIGN_LEFT, gameBoard.getId());
		gameArrow.setLayoutParams(paramsGameBoard);
		SystemUtils.setBackgroundFromAsset(context, gameArrow, "sub.png");
		titleBar.addView(gameArrow);
		// The ad tab is the default, so the game arrow starts hidden.
		gameArrow.setVisibility(View.GONE);

		ImageView closeBar = new ImageView(context);
		SystemUtils.setBackgroundFromAsset(context, closeBar, "pop_close.png");

		RelativeLayout.LayoutParams closeBarParams;
		closeBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		closeBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		// Places the close button 20 px above the middle of the title bar, for example (int)(67.5
		// - 20) = 47 for panelHeight 540.
		closeBarParams.topMargin = (int) ((panelHeight * 0.25) / 2 - 20);
		closeBarParams.rightMargin = 10;
		closeBar.setLayoutParams(closeBarParams);
		// Closing collapses the panel to the icon and then re-applies the layout.
		closeBar.setOnClickListener(new CollapseClickListener(this));
		titleBar.addView(closeBar);

		panel.addView(titleBar);

		RelativeLayout spring = new RelativeLayout(context);
		SystemUtils.setBackgroundFromAsset(context, spring, "sub_bg.png");

		RelativeLayout.LayoutParams springParams;
		springParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 10);
		spring.setLayoutParams(springParams);
		panel.addView(spring);

		RelativeLayout content = new RelativeLayout(context);
		adGrid = new GridView(context);
		adGrid.setId(1006);
		adGrid.setCacheColorHint(0);
		// The alpha is zero, so the grid draws no selection highlight.
		adGrid.setSelector(new ColorDrawable(0x0000FF00));
		adGrid.setGravity(Gravity.CENTER_HORIZONTAL);
		adGrid.setAdapter(adAdapter);
		adGrid.setBackgroundColor(Color.WHITE);
		adGrid.setNumColumns(4);
		RelativeLayout.LayoutParams paramsList;
		paramsList = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (panelHeight * 0.67));
		adGrid.setLayoutParams(paramsList);
		// Must exist before either grid's touch listener fires, since both grids share this
		// detector and gestureListener.
		gestureDetector = new GestureDetector(this.context, gestureListener);
		adGrid.setOnTouchListener(new AdGridTouchListener(this));

		content.addView(adGrid);

		gameGrid = new GridView(context);
		gameGrid.setId(1046);
		gameGrid.setCacheColorHint(0);
		gameGrid.setSelector(new ColorDrawable(0x0000FF00));
		gameGrid.setGravity(Gravity.CENTER_HORIZONTAL);
		gameGrid.setBackgroundColor(Color.WHITE);
		gameGrid.setNumColumns(4);
		gameGrid.setVisibility(View.GONE);
		RelativeLayout.LayoutParams paramsList1;
		paramsList1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (panelHeight * 0.67));
		gameGrid.setLayoutParams(paramsList1);
		gameGrid.setOnTouchListener(new GameGridTouchListener(this));

		content.addView(gameGrid);

		panel.addView(content);

		RelativeLayout footer = new RelativeLayout(context);
		SystemUtils.setBackgroundFromAsset(context, footer, "footer.png");
		RelativeLayout.LayoutParams footerParams;
		footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (panelHeight * 0.15));
		footer.setLayoutParams(footerParams);
		panel.addView(footer);
	}

	/**
	 * Records one show per ad in adAdapter, pairing adapter position i with adData.items[i].
	 * Nothing is recorded when either list is missing or empty.
	 */
	public void preloadIcons() {
		if (adData != null && adData.items != null && adData.items.length >= 1
				&& adAdapter != null && adAdapter.getCount() >= 1) {
			int adCount = adAdapter.getCount();
			AdStatsDb statsDb = AdStatsDb.getInstance(appContext, 4);
			for (int i = 0; i < adCount; i++) {
				statsDb.recordShow(adData.items[i]);
			}
		}
	}

	/**
	 * Builds the overlay root: a row with the hidden panel first and the icon after it. Portrait
	 * sizes the panel from the screen width, landscape from the height. Example: a 720 px wide
	 * portrait screen gives a 648 x 540 panel.
	 */
	public View createView(Context context) {
		rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panelHeight = (int) (screenWidth * 0.75);
		LinearLayout.LayoutParams panelRootParams = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.9), panelHeight);
		Configuration config = context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			panelHeight = (int) (screenHeight * 0.75);
			panelRootParams = new LinearLayout.LayoutParams(
					(int) (screenHeight * 0.9), panelHeight);
		}
		panel.setLayoutParams(panelRootParams);
		// Starts collapsed, so only the icon shows until expand.
		panel.setVisibility(View.GONE);
		panel.setGravity(Gravity.CENTER);

		buildPanel(context);
		
		rootLayout.addView(panel);

		spiritIcon = new ImageView(context);

		LinearLayout.LayoutParams spiritParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spiritIcon.setLayoutParams(spiritParams);

		SystemUtils.setBackgroundFromAsset(context, spiritIcon,
				"spirit_front_right.png");

		// A tap expands the panel. ACTION_UP calls performClick for this when the finger did not
		// move.
		spiritIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				expand();
			}
		});
		spiritIcon.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = event.getX();
					touchStartY = event.getY();
					rawX = event.getRawX();
					rawY = event.getRawY();
					// The tracked position restarts from the finger's screen position on each
					// press.
					posX = event.getRawX();
					posY = event.getRawY();

					break;
				case MotionEvent.ACTION_MOVE:
					float newX = event.getX();
					float newY = event.getY();
					// getX is relative to the icon, so the finger's change since the press is
					// added to the tracked point.
					posX += newX - touchStartX;
					posY += newY - touchStartY;
					layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
					layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
					// The window corner is set 60 px up and to the left of the tracked point.
					layoutParams.x = (int) posX - 60;
					layoutParams.y = (int) posY - 60;
					updateLayout();
					break;
				case MotionEvent.ACTION_UP:
					float endX = event.getRawX();
					float endY = event.getRawY();
					// Exactly equal screen coordinates count as a tap; any movement counts as a
					// drag.
					if (endX == rawX && endY == rawY) {
						// no movement: treat as a click
						v.performClick();
					} else {
						// Snaps to the nearer side: releasing left of the middle pins x to 0,
						// otherwise to the display width. For example, on a 720 px screen endX 300
						// gives x = 0. The final spot is saved for createFloat.
						if (endX < windowManager.getDefaultDisplay().getWidth() / 2) {
							layoutParams.x = 0;
						} else {
							layoutParams.x = windowManager.getDefaultDisplay().getWidth();
						}
						layoutParams.y = (int) endY - 50;
						updateLayout();
						prefs.edit().putInt("x", layoutParams.x).commit();
						prefs.edit().putInt("y", layoutParams.y).commit();
					}
					break;
				}
				// Returning false leaves the event to the view's own touch handling, so its click
				// listener can still act.
				return false;
			}
		});
		rootLayout.addView(spiritIcon);

		return rootLayout;
	}

	/**
	 * Saves the current ad list to zan_addata, which loadLocalData reads back.
	 */
	protected void saveData() {
		saveData(appContext, "/zan_addata", adData);
	}

	/** 把广告列表存成 {"ads":[...],"size":N}，AdParser 能再读回 */
	static void saveData(Context context, String name, AdList list) {
		// Each item becomes one object with eight keys, and the file is written only if building
		// the JSON succeeds. A null list or item array throws, and that exception is not caught
		// here.
		JSONObject arcsInfo = new JSONObject();
		JSONArray infoArray = new JSONArray();
		try {
			for (int i = 0; i < list.items.length; i++) {
				JSONObject arc = new JSONObject();
				AdItem ai = list.items[i];
				arc.put("id", ai.id);
				arc.put("name", ai.name);
				arc.put("icon", ai.icon);
				arc.put("intro", ai.intro);
				arc.put("package", ai.packageName);
				arc.put("appurl", ai.appUrl);
				arc.put("bigpic", ai.bigPic);
				arc.put("islock", ai.isLock);
				infoArray.put(arc);
			}
			arcsInfo.put("ads", infoArray);
			arcsInfo.put("size", list.totalSize);
			SaveFile.saveFile(context, name, arcsInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds adData and adAdapter from the saved zan_addata file. It returns false when the file
	 * yields no items or any step throws; adAdapter is replaced only on success.
	 */
	protected boolean loadLocalData(boolean seeded) {
		boolean success = false;

		try {
			String adsInfo = SystemUtils.readFile(appContext.getFilesDir()
					+ "/zan_addata");
			adData = (AdList) new AdParser().parseAds(
					appContext, adsInfo);
			if (adData.items == null || adData.items.length < 1) {
				Logger.info("FloatService.dataLoad2SDCard()" + false);
				return success;
			}
			adAdapter = new AppGridAdapter(this, adData);
			adAdapter.notifyDataSetChanged();
			success = true;

		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		Logger.info("FloatService.dataLoad2SDCard()" + success);
		return success;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this service, so
	 * posted work such as createFloat runs there.
	 */
	public Handler handler = new FloatHandler(this);

	/**
	 * Clears the shown flag first so a later init builds a new window, then removes the view,
	 * saves the position and stops image loading.
	 */
	@Override
	public void onDestroy() {
		prefs.edit().putBoolean("float_is_show", false).commit();
		Logger.info("FloatService.onDestroy()" + windowManager);
		if (windowManager != null) {
			windowManager.removeView(floatView);
			windowManager = null;
			prefs.edit().putInt("x", layoutParams.x).commit();
			prefs.edit().putInt("y", layoutParams.y).commit();
			if (taskExecutor != null) {
				taskExecutor.shutdown();
			}
			if (imageLoader != null) {
				imageLoader = null;
			}
		}
	}

	/**
	 * Returns the window to the icon. y is 60 px above the last press point, and x snaps to 0 or
	 * the display width depending on which half rawX was in. dimAmount 0 and the new flags end the
	 * dimming that expand started.
	 */
	public void collapse() {
		expanded = false;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.y = (int) (rawY - 60);
		if (rawX < windowManager.getDefaultDisplay().getWidth() / 2) {
			layoutParams.x = 0;
		} else {
			layoutParams.x = windowManager.getDefaultDisplay().getWidth();
		}
		layoutParams.dimAmount = 0;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManager.updateViewLayout(floatView, layoutParams);
		panel.setVisibility(View.GONE);
		spiritIcon.setVisibility(View.VISIBLE);
	}

	boolean expanded;
	GridView adGrid, gameGrid;

	/**
	 * Centres the window, dims what is behind it by half and shows the panel. Assigning flags
	 * drops FLAG_NOT_FOCUSABLE, so the expanded window can take focus. Like the game tab, it also
	 * starts the game request while loadState is 0.
	 */
	public void expand() {
		expanded = true;
		spiritIcon.setVisibility(View.GONE);
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount = 0.5f;
		layoutParams.flags = LayoutParams.FLAG_DIM_BEHIND;
		windowManager.updateViewLayout(floatView, layoutParams);
		panel.setVisibility(View.VISIBLE);

		if (gameAdapter == null && loadState != 1 && loadState == 0) {
			loadState = 1;// 下载中...
			HashMap<String, String> reqParams = new HashMap<String, String>();
			reqParams.clear();
			reqParams.put("page", "" + pageNo);
			reqParams.put("type", "float");
			HttpAdRequester.request(appContext,
					"https://ads.example:8808/gameads.php", reqParams,
					gameCallback);
		}
	}

	/**
	 * Passed to HttpAdRequester: gameCallback for the game list, and adCallback for the ad list
	 * fetched in init.
	 */
	private AdCallback gameCallback = new GameRequestCallback(
			this);
	AdCallback adCallback = new StartPopupsRequestCallback(
			this);

	/**
	 * Running window position during a drag, first seeded from the saved position in createFloat.
	 */
	private float posX;
	private float posY;

	/**
	 * Returns the application context, not the context field.
	 */
	public Context getContext() {
		return appContext;
	}

	/**
	 * Shows a short toast only for clicks on rootLayout; clicks on other views are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v == rootLayout)
		{
			Toast.makeText(appContext, "floatservice on clikc 123", Toast.LENGTH_SHORT).show();
		}
	}
}
