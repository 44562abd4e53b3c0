package com.slm.tools;

import android.content.Context;

import com.insertad.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

public class SaveFile {

	/** 把文字写进 filesDir + name */
	public static void saveFile(Context context, String name, String text) {
		try {
			FileOutputStream out = new FileOutputStream(context.getFilesDir() + name);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error("SaveFile.saveFile() " + name + " " + e);
		}
	}
}
