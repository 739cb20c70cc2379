package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which no registry here serves: it only logs each call
 * under the tag "MobclickAgent" and sends nothing.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context ct) {
		Log.d(TAG, "onError");
	}

	public static void onResume(Context ct) {
		Log.d(TAG, "onResume " + ct.getClass().getSimpleName());
	}

	public static void onPause(Context ct) {
		Log.d(TAG, "onPause " + ct.getClass().getSimpleName());
	}

	public static void onEvent(Context ct, String event) {
		Log.d(TAG, "onEvent " + event);
	}

	public static void reportError(Context ct, String error) {
		Log.d(TAG, "reportError " + error);
	}
}
