/*
 * App-wide UI helpers: toasts and a single progress dialog, all posted to the main looper through
 * h so they can be called from any thread. init stores the application context that showToast
 * needs, and must run before the first toast. Show and dismiss run in the order they were posted,
 * so a dismiss posted after a show always runs after it.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utils {
	public static Handler h = new Handler(Looper.getMainLooper());
	private static Context context;
	private static ProgressDialog dialog;

	public static void init(Context c) {
		context = c.getApplicationContext();
		h = new Handler(Looper.getMainLooper());
	}

	public static void showToast(final int id) {
		showToast(context.getResources().getString(id));
	}

	public static void showToast(final String text) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProcessDialog(Context c, int id) {
		showProcessDialog(c, c.getResources().getString(id));
	}

	public static void showProcessDialog(final Context c, final String text) {
		h.post(new Runnable() {
			public void run() {
				// Only one dialog is kept: an earlier one still showing is closed before it is
				// replaced.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(c);
				dialog.setMessage(text);
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}

	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Clearing the reference makes a second dismiss do nothing.
					dialog = null;
				}
			}
		});
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when the connectivity service is missing or no active network is
		// connected.
		return info != null && info.isConnected();
	}
}
