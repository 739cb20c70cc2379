/*
 * Base activity that other screens extend: on creation it opens the private "push" preferences,
 * initialises StatUtils and installs a crash handler, and it forwards pause and resume to
 * StatUtils. Its options menu offers an about dialog and a push toggle. The toggle reads and
 * writes the "isPushEnable" flag in those preferences, retitles the menu item to match, and calls
 * AdsManager.loadAirPush after each change.
 */
package com.elnevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.mobclick.android.MobclickAgent;
import com.elnevio.utils.AdsManager;
import com.elnevio.utils.StatUtils;

/**
 * Activity基类，在这边做友盟统计、菜单以及推送广告的开关
 */
public class AbstractActivity extends FragmentActivity {
	/**
	 * Preferences file "push", set in onCreate, so menu and dialog code must run after it.
	 */
	SharedPreferences sp;
	public static final int MENU_ABOUT_US = 1;
	public static final int MENU_CONTROL_PUSH = 2;
	/**
	 * Push menu item, captured when the menu is built and retitled later from the dialog
	 * callbacks.
	 */
	MenuItem menuPush;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("push", Context.MODE_PRIVATE);
		StatUtils.initStatUtils(this);
		// Each activity creation replaces the process-wide default handler with a new
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtils.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ABOUT_US, 0, R.string.str_menu_about).setIcon(R.drawable.menu_info);
		menu.add(Menu.NONE, MENU_CONTROL_PUSH, 0, R.string.str_menu_push_enabled).setIcon(R.drawable.menu_push_enabled);
		menuPush = menu.findItem(MENU_CONTROL_PUSH);
		// A missing flag counts as enabled, so the item starts with the disabled title only after
		// the user has turned push off.
		if (!sp.getBoolean("isPushEnable", true)) {
			menuPush.setTitle(R.string.str_menu_push_disabled).setIcon(R.drawable.menu_push_disabled);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The builder starts with the about texts; the push branch overwrites its title and
		// message before showing it.
		AlertDialog.Builder builder = getDialog(getString(R.string.str_alert_about_title), getString(R.string.str_alert_about_mes));
		switch (item.getItemId()) {
		case MENU_ABOUT_US:
			// 关于我们
			builder.setPositiveButton(R.string.str_btn_ok, null);
			builder.show();
			break;
		case MENU_CONTROL_PUSH:
			// The dialog offers the opposite of the current state: disable when enabled, enable
			// when disabled.
			boolean isPushEnabled = sp.getBoolean("isPushEnable", true);
			if (isPushEnabled) {
				builder.setTitle(R.string.str_alert_disable_title);
				builder.setMessage(R.string.str_alert_disable_mes);
				builder.setPositiveButton(R.string.str_btn_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// commit() writes synchronously, so the new flag is stored before
						// loadAirPush runs.
						sp.edit().putBoolean("isPushEnable", false).commit();
						menuPush.setTitle(R.string.str_menu_push_disabled).setIcon(R.drawable.menu_push_disabled);
						AdsManager.getInstance().loadAirPush(AbstractActivity.this);
					}
				}).setNegativeButton(R.string.str_btn_cancel, null);
			} else {
				builder.setTitle(R.string.str_alert_enable_title);
				builder.setMessage(R.string.str_alert_enable_mes);
				builder.setPositiveButton(R.string.str_btn_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						sp.edit().putBoolean("isPushEnable", true).commit();
						menuPush.setTitle(R.string.str_menu_push_enabled).setIcon(R.drawable.menu_push_enabled);
						AdsManager.getInstance().loadAirPush(AbstractActivity.this);
					}
				}).setNegativeButton(R.string.str_btn_cancel, null);
			}
			builder.show();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	protected AlertDialog.Builder getDialog(String title, String mes) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title).setMessage(mes);
		return alert;
	}

	class CrashHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The stack trace goes to MobclickAgent and to the log, then the process exits inside
			// this handler.
			MobclickAgent.reportError(getApplicationContext(), Log.getStackTraceString(ex));
			Log.e("", "", ex);
			System.exit(0);
		}
	}
}
