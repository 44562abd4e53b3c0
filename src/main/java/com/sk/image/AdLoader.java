package com.sk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.insertad.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载：文件缓存在 getCacheDir() + 文件名 + "_pic"，解码后的图片缓存在内存
 */
public class AdLoader {
	private final Context context;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public AdLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getCacheDir() {
		return context.getCacheDir().getAbsolutePath() + "/";
	}

	public synchronized Bitmap getCachedBitmap(ImageRequest request) {
		return cache.get(request.url);
	}

	/** 取来、存文件、解码、缓存；失败时返回 null */
	public Bitmap decodeBitmap(ImageRequest request) {
		String name = request.url.substring(request.url.lastIndexOf("/") + 1);
		File file = new File(getCacheDir() + name + "_pic");
		try {
			if (!file.exists()) {
				InputStream in = new URL(request.url).openStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (Exception e) {
			Logger.error("AdLoader.decodeBitmap() " + request.url + " " + e);
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			synchronized (this) {
				cache.put(request.url, bitmap);
			}
		}
		return bitmap;
	}
}
