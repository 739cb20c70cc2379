/*
 * Holds one lazily created instance that wires up ads. loadAirPush builds an Airpush object and
 * picks its last two flags from a stored "isPushEnable" preference. loadRecommendAds fetches a
 * Recommend on a worker thread. If that package is not installed and its version is newer than the
 * stored "neverCode", it opens RecommendActivity two seconds later on the calling thread.
 */
package com.elnevio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.airpush.android.Airpush;
import com.elnevio.RecommendActivity;
import com.elnevio.data.HttpDataManager;
import com.elnevio.data.Recommend;

/**
 * 广告管理<br>
 * 
 */
public class AdsManager {

	/**
	 * Set on the first getInstance call and returned by every later call.
	 */
	private static AdsManager adsManager = null;
	/**
	 * Written by the worker thread in loadRecommendAds and read by the delayed runnable that
	 * passes it to RecommendActivity.
	 */
	Recommend recommend = null;

	private AdsManager() {
	}

	public static AdsManager getInstance() {
		if (adsManager == null) {
			adsManager = new AdsManager();
		}
		return adsManager;
	}

	public void loadAirPush(Context ct) {

		SharedPreferences sp = ct.getSharedPreferences("push", Context.MODE_PRIVATE);
		// Defaults to true, so the push flags stay on until something stores false.
		boolean isPushAble = sp.getBoolean("isPushEnable", true);
		if (isPushAble) {
			new Airpush(ct, "YOUR_AIRPUSH_APP_ID", "airpush", false, true, true);

		} else {
			new Airpush(ct, "YOUR_AIRPUSH_APP_ID", "airpush", false, false, false);
		}

	}

	public void loadRecommendAds(final Context ct) {

		// Created on the calling thread, so the delayed activity start runs on that thread's
		// Looper. The caller needs a Looper, as the main thread has.
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = ct.getSharedPreferences("recommend", Context.MODE_PRIVATE);
				// -1 when never stored, so any version of 0 or more passes. With neverCode 3,
				// version 4 is shown and version 3 is not.
				int neverCode = sp.getInt("neverCode", -1);
				recommend = HttpDataManager.getInstance().getRecommendPackage(ct);
				if (recommend != null && !isPackInstalled(ct, recommend.getPackName()) && neverCode < recommend.getVersion()) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(ct, RecommendActivity.class);
							intent.putExtra("obj", recommend);
							ct.startActivity(intent);
						}
					}, 2000);
				}
			}
		}).start();
	}

	private boolean isPackInstalled(Context ct, String packName) {

		PackageInfo packageInfo = null;
		try {
			// An unknown package throws NameNotFoundException, which leaves packageInfo null and
			// yields false.
			packageInfo = ct.getPackageManager().getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

}
