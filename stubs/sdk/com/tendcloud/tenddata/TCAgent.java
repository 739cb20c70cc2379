package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics SDK, which no registry here serves: it only logs each
 * call under the tag "TCAgent" and sends nothing.
 */
public class TCAgent {
	private static final String TAG = "TCAgent";

	public static void onResume(Activity ay) {
		Log.d(TAG, "onResume " + ay.getClass().getSimpleName());
	}

	public static void onPause(Activity ay) {
		Log.d(TAG, "onPause " + ay.getClass().getSimpleName());
	}

	public static void onEvent(Context ct, String event) {
		Log.d(TAG, "onEvent " + event);
	}
}
