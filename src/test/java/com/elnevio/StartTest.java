/*
 * Robolectric tests of what the main screen does at start: its buttons, the counter in the
 * "startCount" preferences and the rating prompt it triggers on the sixth start, the about dialog
 * and push switch in the options menu, the boot receiver, and the three-picture guide. Push state
 * is checked in two places, the "push" preferences and the last message logged under the tag
 * "Airpush". Counts such as 1 after the first start rely on Robolectric giving each test fresh
 * preferences, logs and dialogs.
 */
package com.elnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The start, the menu, the boot receiver, the rating prompt and the guide. */
public class StartTest extends Phone {

	/**
	 * Each call builds and sets up a new MainActivity, which counts as one start.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Opens the application's preferences by file name, so values the activities wrote are read
	 * back here.
	 */
	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the newest message under the tag; if nothing was logged, get(-1) throws and the test
	 * fails.
	 */
	private String lastAirpush() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Airpush");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startShowsTheMainScreenAndCountsTheStart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.btnCreate).getVisibility());
		assertEquals("Gallery", ((Button) activity.findViewById(R.id.btnFromLocal)).getText().toString());
		assertEquals("Camera", ((Button) activity.findViewById(R.id.btnFromCamera)).getText().toString());
		assertEquals("Saved", ((Button) activity.findViewById(R.id.btnSaved)).getText().toString());
		assertEquals(1, prefs("startCount").getInt("count", 0));
		assertTrue(lastAirpush().contains("enablePush=true"));
		// recreate rebuilds the activity from saved state; the container holding exactly one child
		// shows the restore does not add a second fragment view.
		assertEquals(1, ((ViewGroup) controller.recreate().get().findViewById(R.id.frag_container)).getChildCount());
	}

	@Test
	public void sixthStartShowsTheRatingPromptOnce() {
		// Five starts stay below the prompt, so no dialog has been shown yet.
		for (int i = 0; i < 5; i++) {
			start();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity sixth = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying Elnevio?", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens a market details URI for the app's own package.
		Intent market = shadowOf(sixth).getNextStartedActivity();
		assertEquals("market://details?id=com.elnevio", market.getDataString());
		// Clears the recorded dialog so the null check sees only the seventh start; the counter
		// still counts that start, reaching 7.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(7, prefs("startCount").getInt("count", 0));
	}

	@Test
	public void aboutShowsTheAboutText() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(AbstractActivity.MENU_ABOUT_US);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About Elnevio", shadowOf(about).getTitle().toString());
		assertEquals("OK", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void pushSwitchStoresTheStateAndHandsItToAirpush() {
		MainActivity activity = start();
		assertEquals("Push enabled", shadowOf(activity).getOptionsMenu().findItem(AbstractActivity.MENU_CONTROL_PUSH).getTitle());
		shadowOf(activity).clickMenuItem(AbstractActivity.MENU_CONTROL_PUSH);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a default of true this passes whether Cancel wrote nothing or wrote true; it only
		// shows false was not written.
		assertTrue(prefs("push").getBoolean("isPushEnable", true));

		shadowOf(activity).clickMenuItem(AbstractActivity.MENU_CONTROL_PUSH);
		AlertDialog disable = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title follows the current state: "Disable push" while enabled, "Enable
		// push" while disabled.
		assertEquals("Disable push", shadowOf(disable).getTitle().toString());
		disable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default here is true, so false must have been written.
		assertFalse(prefs("push").getBoolean("isPushEnable", true));
		assertTrue(lastAirpush().contains("enablePush=false"));
		assertEquals("Push disabled", shadowOf(activity).getOptionsMenu().findItem(AbstractActivity.MENU_CONTROL_PUSH).getTitle());

		shadowOf(activity).clickMenuItem(AbstractActivity.MENU_CONTROL_PUSH);
		AlertDialog enable = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable push", shadowOf(enable).getTitle().toString());
		enable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default here is false, so true must have been written back.
		assertTrue(prefs("push").getBoolean("isPushEnable", false));
		assertTrue(lastAirpush().contains("enablePush=true"));
	}

	@Test
	public void bootHandsTheStoredStateToAirpush() throws Exception {
		prefs("push").edit().putBoolean("isPushEnable", false).commit();
		// Robolectric delivers no broadcast to receivers of the manifest: do what the system does.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0);
		// Takes the first receiver declared for boot and checks it is BootReceiver before calling
		// it; the lookup needs at least one.
		assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(RuntimeEnvironment.getApplication(), boot);
		// The receiver passes the stored false, not a default, on to the push library.
		assertTrue(lastAirpush().contains("enablePush=false"));
	}

	@Test
	public void guideShowsThreePicturesThenTheCaptionPage() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ImageView view = guide.findViewById(R.id.view_guide);
		// Before each click the expected picture is shown and the guide is still open, so it
		// finishes only after the third click.
		for (int picture : new int[] { R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three }) {
			assertEquals(picture, shadowOf(view.getDrawable()).getCreatedFromResId());
			assertFalse(guide.isFinishing());
			view.performClick();
		}
		// After the third picture the guide starts the caption page and finishes itself.
		assertEquals(CaptionsDetailActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
