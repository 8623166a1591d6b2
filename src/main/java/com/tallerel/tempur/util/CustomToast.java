/*
 * Shows a LENGTH_SHORT toast and cancels it from a Handler after duration ms, so it can end sooner
 * than the short length but never later.
 */
package com.tallerel.tempur.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class CustomToast {
	/** Shows the string for the given number of milliseconds. */
	public static void showToast(Context context, int resId, int duration) {
		final Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
