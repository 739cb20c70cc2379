package com.airpush.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Airpush push-ads SDK, which no registry here serves: it shows no ads and only
 * logs, under the tag "Airpush", the flags it was given.
 */
public class Airpush {

	public Airpush(Context ct, String appId, String apiKey, boolean test, boolean enablePush, boolean enableIcon) {
		Log.i("Airpush", "appId=" + appId + " test=" + test + " enablePush=" + enablePush + " enableIcon=" + enableIcon);
	}
}
