/*
 * Builds cells for ads from an AdList, each cell an icon above or beside the ad name. getView
 * makes a fresh ImageView, passes it to showImage with the item's icon url, then wraps it with
 * cell. showImage shows the AdLoader's cached bitmap at once when there is one. Otherwise it shows
 * the img_bg.png asset, decodes on a shared static executor and swaps the bitmap in on the main
 * thread. Subclasses reuse cell and showImage with their own views.
 */
package com.insertad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.insertad.net.AdItem;
import com.insertad.net.AdList;
import com.insertad.util.SystemUtils;
import com.renbezo.BaseActivity;
import com.sk.image.AdLoader;
import com.sk.image.AsyncImageTask;
import com.sk.image.ImageRequest;
import com.sk.image.TaskExecutor;

/**
 * 广告的图标和名称；gridMode 时图标在名称上面，否则并排
 */
public class AdAdapter extends BaseAdapter {
	/**
	 * Static, so image decodes from every adapter instance go through one executor.
	 */
	private static final TaskExecutor imageTasks = new TaskExecutor();

	/**
	 * Read on each getView call, so changing it affects only cells built afterwards; true stacks
	 * the icon over the name.
	 */
	public boolean gridMode;
	final Context context;
	final AdList list;
	final AdLoader loader;

	public AdAdapter(BaseActivity owner, AdList list) {
		this(owner.context, list);
	}

	AdAdapter(Context context, AdList list) {
		this.context = context;
		this.list = list;
		// Each adapter has its own AdLoader, which showImage uses for both the cache lookup and
		// the decode.
		this.loader = new AdLoader(context);
	}

	@Override
	public int getCount() {
		// A null items array shows as an empty list instead of failing.
		return list.items == null ? 0 : list.items.length;
	}

	@Override
	public Object getItem(int position) {
		return list.items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds a new cell and starts a new image load.
		ImageView icon = new ImageView(context);
		showImage(loader, icon, list.items[position].icon);
		return cell(context, gridMode, icon, list.items[position].name);
	}

	/** 一格：图标和名称 */
	static LinearLayout cell(Context context, boolean vertical, ImageView icon,
			String name) {
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(4, 4, 4, 4);
		// The icon side is 48 density-independent pixels: 72 px at density 1.5, 144 px at 3.0. The
		// padding above is in raw pixels.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		cell.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView text = new TextView(context);
		text.setText(name);
		text.setGravity(Gravity.CENTER);
		cell.addView(text);
		return cell;
	}

	/** 先显示 img_bg.png，在后台取来图片后换上 */
	static void showImage(final AdLoader loader, final ImageView view, final String url) {
		// Built once and shared by the cache lookup and the background decode, so both use the
		// same request.
		final ImageRequest request = new ImageRequest(url, System.currentTimeMillis());
		Bitmap cached = loader.getCachedBitmap(request);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// The placeholder fills the gap until the decode finishes; if the asset is missing,
		// loadAssetBitmap returns null and the view stays blank.
		view.setImageBitmap(SystemUtils.loadAssetBitmap(view.getContext(), "img_bg.png"));
		// The tag records which url this view is waiting for. The posted callback checks it, so a
		// view that has since been given another url is not overwritten by an older result.
		view.setTag(url);
		// Bitmaps must be set on the UI thread, so the result is posted through a handler on the
		// main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		imageTasks.execute(new AsyncImageTask(url) {
			public void run() {
				final Bitmap bitmap = loader.decodeBitmap(request);
				handler.post(new Runnable() {
					public void run() {
						// A failed decode (null) leaves the placeholder in place.
						if (bitmap != null && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}, 0);
	}
}
