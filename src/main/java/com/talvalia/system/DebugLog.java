package com.talvalia.system;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging shared by the engine and the wallpaper classes.
 */
public class DebugLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Shows msg to the user in a short toast.
	 */
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
