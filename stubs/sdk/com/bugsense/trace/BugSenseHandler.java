package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash reporting SDK: its server can't be had, so a crash is only logged with
 * the key and handed on to the handler that was there before.
 */
public class BugSenseHandler {
	private static final String TAG = BugSenseHandler.class.getSimpleName();

	public static void setup(final Context context, final String apiKey) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof Reporter) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new Reporter() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "crash of " + context.getPackageName() + " in " + thread.getName() + " (key " + apiKey + ")", e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}

	private interface Reporter extends Thread.UncaughtExceptionHandler {
	}
}
