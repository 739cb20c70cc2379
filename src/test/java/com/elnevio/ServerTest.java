/*
 * Robolectric tests that drive the caption screens against the HTTP caption service and check each
 * outcome in up to three places: what the screen shows, this device's own list on the server as
 * HttpDataManager.getUserCaption returns it, and the local captions file or shared preferences.
 * postOnlineCaption runs once before any test, so the online list the app downloads at start has
 * one known entry. Tests that post pass distinct names to newDevice, and their exact counts of the
 * per-device list depend on no other test posting under the same name.
 */
package com.elnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevio.data.Caption;
import com.elnevio.data.HttpDataManager;
import com.elnevio.data.LocalDataManager;
import com.elnevio.utils.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens that talk to the caption server's stand-in. */
public class ServerTest extends Phone {

	@BeforeClass
	public static void postOnlineCaption() {
		Map<String, String> form = new HashMap<String, String>();
		form.put("author", "Zoe");
		form.put("cap_text", "Posted before the app started");
		form.put("device_id", "another phone");
		form.put("lang", "en");
		HttpUtils.getWebContentByPost("http://www.capserver.example/capserver/postcap", form, 5000, 5000);
	}

	/**
	 * Each call builds a new activity and runs setup (create, start, resume, visible), so the page
	 * loads its list afresh and a second page gets its own views.
	 */
	private CaptionsDetailActivity captionPage() {
		return Robolectric.buildActivity(CaptionsDetailActivity.class).setup().get();
	}

	/**
	 * Reads rows from the adapter rather than from child views, so it counts items that are not
	 * laid out and gives an empty list when the adapter holds none.
	 */
	private List<Caption> shown(CaptionsDetailActivity activity) {
		ListView list = activity.findViewById(R.id.lvCaption);
		List<Caption> captions = new ArrayList<Caption>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			captions.add((Caption) list.getAdapter().getItem(i));
		}
		return captions;
	}

	@Test
	public void previewsDrawFromTheDownloadedCaptions() throws Exception {
		XMApplication app = (XMApplication) RuntimeEnvironment.getApplication();
		assertTrue(waitFor(() -> app.getOnlineCaptionList() != null));
		List<String> online = new ArrayList<String>();
		for (Caption caption : app.getOnlineCaptionList()) {
			online.add(caption.getText());
		}
		assertTrue(online.contains("Posted before the app started"));

		MainActivity activity = preview(200, 150);
		TextView caption = activity.findViewById(R.id.tvHortizonalText1);
		// The bound of 20 swipes keeps the test finite; the loop stops at the first downloaded
		// text, and the assert below fails if none turned up.
		for (int i = 0; i < 20 && !online.contains(caption.getText().toString()); i++) {
			swipe(activity.findViewById(R.id.drawPicLayout), 300, 100);
		}
		assertTrue(online.contains(caption.getText().toString()));
	}

	@Test
	public void submitSendsTheCaptionAndHeadsTheList() throws Exception {
		Context app = newDevice("submitting phone");
		CaptionsDetailActivity activity = captionPage();
		((EditText) activity.findViewById(R.id.etAuthor)).setText("Ann");
		EditText content = activity.findViewById(R.id.etContent);
		content.setText("Line one\nline two\nline three");
		activity.findViewById(R.id.btnSubmit).performClick();
		// Both conditions are needed: the row shows the server's reply came back, and the emptied
		// field shows the screen itself handled it.
		assertTrue(waitFor(() -> shown(activity).size() == 1 && content.getText().length() == 0));

		Caption first = shown(activity).get(0);
		// Only the first line break survives: "Line one\nline two\nline three" is stored as "Line
		// one\nline two line three", the later break turned into a space.
		assertEquals("Line one\nline two line three", first.getText());
		// A newly posted caption starts at a use count of 1.
		assertEquals(1, first.getCount());
		// The shown row and the head of the server's list for this device carry the same cap id.
		assertEquals(first.getCapId(), HttpDataManager.getInstance().getUserCaption(app).get(0).getCapId());
		// The captions file on external storage holds the same joined text.
		assertTrue(new String(Files.readAllBytes(new File("/sdcard/Elnevio/captions.db").toPath())).contains("line two line three"));
		// The typed author is kept under "author" in the "tmpCaption" preferences.
		assertEquals("Ann", app.getSharedPreferences("tmpCaption", Context.MODE_PRIVATE).getString("author", null));
	}

	@Test
	public void submitRefusesEmptyTextNoNetworkAndLongText() throws Exception {
		Context app = newDevice("refused phone");
		CaptionsDetailActivity activity = captionPage();
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please type a caption first", ShadowToast.getTextOfLatestToast());

		EditText content = activity.findViewById(R.id.etContent);
		// Seventy characters are accepted; appending to the Editable runs its input filters as
		// typing does, so "BC" is dropped, the field stays at 70 and the counter reads "0".
		content.setText("A".repeat(70));
		content.setSelection(70);
		content.getText().append("BC");
		assertEquals("A".repeat(70), content.getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection and must refuse before posting.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		// The pause gives any request that did start time to reach the server, so the empty check
		// below cannot pass merely by running first.
		Thread.sleep(300);
		assertTrue(HttpDataManager.getInstance().getUserCaption(app).isEmpty());
	}

	@Test
	public void submitEndingAfterTheScreenClosedIsKept() throws Exception {
		Context app = newDevice("leaving phone");
		ActivityController<CaptionsDetailActivity> controller = Robolectric.buildActivity(CaptionsDetailActivity.class).setup();
		((EditText) controller.get().findViewById(R.id.etContent)).setText("Sent while leaving");
		controller.get().findViewById(R.id.btnSubmit).performClick();
		// not waitFor: that idles the main looper, which would run the handler before the screen closes
		for (int i = 0; i < 100 && HttpDataManager.getInstance().getUserCaption(app).isEmpty(); i++) {
			// Polls only the server's list, which fills off the main thread, for at most 100 × 50
			// ms = 5 s.
			Thread.sleep(50);
		}
		// The screen is paused, stopped and destroyed while the post's result is still queued on
		// the main looper; the toast and file checks below show that result still runs after the
		// screen is gone.
		controller.pause().stop().destroy();
		assertTrue(waitFor(() -> "Thanks, your caption was submitted".equals(ShadowToast.getTextOfLatestToast())));
		// The head of the local file is the caption sent, so the save happened after destroy.
		assertEquals("Sent while leaving", LocalDataManager.getInstance().loadUserCaptions().get(0).getText());
	}

	@Test
	public void phonesWithoutTelephonyKeepTheirOwnCaptions() throws Exception {
		Context app = newDevice(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet one");
		HttpDataManager.getInstance().submitCaption(app, "Bo", "From a tablet");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet two");
		assertTrue(HttpDataManager.getInstance().getUserCaption(app).isEmpty());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet one");
		assertEquals("From a tablet", HttpDataManager.getInstance().getUserCaption(app).get(0).getText());
	}

	@Test
	public void myCaptionsShowTheFileThenTheServersList() throws Exception {
		Context app = newDevice("phone with captions");
		Caption kept = new Caption();
		kept.setText("Kept in the file");
		kept.setAuthor("Ann");
		LocalDataManager.getInstance().saveUserCaptions(Arrays.asList(kept));
		CaptionsDetailActivity activity = captionPage();
		// The sleep gives any loading off the main thread time to finish, and the idle runs what
		// it posted to the screen; without either the list could still be empty.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kept in the file", shown(activity).get(0).getText());

		HttpDataManager.getInstance().submitCaption(app, "Bo", "On the server");
		CaptionsDetailActivity again = captionPage();
		assertTrue(waitFor(() -> "On the server".equals(shown(again).get(0).getText())));
		// The second page shows only the server's caption, a single row, not the file's entry
		// beside it.
		assertEquals(1, shown(again).size());
	}

	@Test
	public void deleteRemovesTheRowThroughItsPanel() throws Exception {
		Context app = newDevice("deleting phone");
		HttpDataManager.getInstance().submitCaption(app, "Bo", "First");
		HttpDataManager.getInstance().submitCaption(app, "Bo", "Second");
		CaptionsDetailActivity activity = captionPage();
		ListView list = activity.findViewById(R.id.lvCaption);
		assertTrue(waitFor(() -> list.getChildCount() == 2));

		list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rlDialog).getVisibility());
		list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		// Opening row 1's panel hides row 0's as INVISIBLE, while Cancel hides its own as GONE;
		// the asserts pin these two different hidden states.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.rlDialog).getVisibility());
		list.getChildAt(1).findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rlDialog).getVisibility());

		list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		// Rows start as First, Second, so confirming on row 0 removes "First".
		list.getChildAt(0).findViewById(R.id.btnSure).performClick();
		// List and file are checked straight after the click with no waiting, so both change at
		// once; only the toast waits for the server's reply.
		assertEquals(1, shown(activity).size());
		assertEquals("Second", shown(activity).get(0).getText());
		assertEquals("Second", LocalDataManager.getInstance().loadUserCaptions().get(0).getText());
		assertTrue(waitFor(() -> "Caption deleted".equals(ShadowToast.getTextOfLatestToast())));
		// The server's list for this device keeps exactly one caption.
		assertEquals(1, HttpDataManager.getInstance().getUserCaption(app).size());
	}

	@Test
	public void savingAServerCaptionCountsItsUse() throws Exception {
		Context app = newDevice("counting phone");
		HttpDataManager.getInstance().submitCaption(app, "Bo", "Counted");
		CaptionsDetailActivity activity = captionPage();
		ListView list = activity.findViewById(R.id.lvCaption);
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the dialog click posted before the picture result is delivered.
		shadowOf(Looper.getMainLooper()).idle();
		answer(activity, new Intent().setData(Uri.fromFile(picture("/sdcard/tmp/in.jpg", 200, 150, Color.BLUE))));
		activity.findViewById(R.id.btnSave).performClick();
		assertTrue(waitFor(() -> HttpDataManager.getInstance().getUserCaption(app).get(0).getCount() == 2));
	}

	@Test
	public void recommendationOpensOnceUntilNever() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return shadowOf(activity).peekNextStartedActivity() != null;
		}));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), intent.getComponent().getClassName());
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
		assertEquals("Sketchpad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The negative button finishes the screen and stores 3 under "neverCode" in the
		// "recommend" preferences.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recommend.isFinishing());
		assertEquals(3, recommend.getSharedPreferences("recommend", Context.MODE_PRIVATE).getInt("neverCode", -1));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sleep and a 3 s advance, longer than one 2 s step above, give a second MainActivity
		// time to start the page again; it must start nothing.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shadowOf(again).peekNextStartedActivity() != null);
	}
}
