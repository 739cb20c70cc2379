/*
 * Forwards lifecycle and button events to two analytics agents, MobclickAgent and TCAgent. Each
 * click method sends one event to both agents, each with its own event id. onResume and onPause
 * forward the same Activity to both agents, and initStatUtils only turns on MobclickAgent error
 * reporting.
 */
package com.elnevio.utils;

import android.app.Activity;
import android.content.Context;

import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

/**
 * 用户数据采集集合<br>
 * 
 */
public class StatUtils {

	public static void initStatUtils(Context ct) {

		// 错误日志
		MobclickAgent.onError(ct);

	}

	public static void onResume(Activity ay) {
		// Both agents get the Activity, in the same order that onPause uses.
		MobclickAgent.onResume(ay);
		TCAgent.onResume(ay);

	}

	public static void onPause(Activity ay) {
		MobclickAgent.onPause(ay);
		TCAgent.onPause(ay);
	}

	/** 点击贡献按钮 */
	public static void clickSubmitBtn(Context ct) {
		// The two agents use different id strings for the same click, so reports must be matched
		// per agent.
		MobclickAgent.onEvent(ct, "submit_cation");
		TCAgent.onEvent(ct, "贡献点击");

	}

	/** 点击分享按钮 */
	public static void clickShareBtn(Context ct) {
		MobclickAgent.onEvent(ct, "share_choose");
		TCAgent.onEvent(ct, "分享点击");
	}

	/** 点击保存按钮 */
	public static void clickSaveBtn(Context ct) {
		MobclickAgent.onEvent(ct, "save_choose");
		TCAgent.onEvent(ct, "保存点击");
	}

	/** 点击相机按钮 */
	public static void clickCameraBtn(Context ct) {
		MobclickAgent.onEvent(ct, "camera_choose");
		TCAgent.onEvent(ct, "相机点击");

	}

	/** 点击图库按钮 */
	public static void clickGalleryBtn(Context ct) {
		MobclickAgent.onEvent(ct, "gallery_choose");
		TCAgent.onEvent(ct, "图库点击");
	}

}
