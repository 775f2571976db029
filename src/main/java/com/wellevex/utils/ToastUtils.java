/*
 * Shows short or long toasts, from any thread.
 */
package com.wellevex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示。Callers on other threads (JS bridges, workers) are handed over to the main looper.
 */
public class ToastUtils {

	public static void showWithShortTime(String msg, Context context) {
		show(msg, context, Toast.LENGTH_SHORT);
	}

	public static void showWithLongTime(String msg, Context context) {
		show(msg, context, Toast.LENGTH_LONG);
	}

	private static void show(final String msg, final Context context, final int duration) {
		// On the main thread the toast is shown at once. Other threads post it to the main looper,
		// which keeps the context referenced until it runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
