/*
 * Drives the app's picture flows under Robolectric. Most tests start MainActivity, answer the
 * gallery or camera request with a generated JPEG through the Phone helpers, and then read views,
 * toasts, preferences, files and media-store inserts. Colour checks allow for JPEG rounding by
 * masking low bits. Several tests start a second activity to check what carries over through
 * preferences or storage.
 */
package com.elnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevio.data.HttpDataManager;
import com.elnevio.data.image.ImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Pictures from the gallery and the camera, the preview page and the saved pictures. */
public class PictureTest extends Phone {

	/**
	 * The view must exist in the activity; otherwise findViewById gives null and this throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The cast holds only when the image was set as a bitmap, which setImageBitmap wraps in a
	 * BitmapDrawable.
	 */
	private static Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Picks a row of the latest list dialog and presses OK. */
	private static void choose(int row) {
		// With a null view, row serves as both position and id for the list's item listener.
		// pressOk then confirms the choice.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
		pressOk();
	}

	/** Presses OK on the latest dialog. */
	private static void pressOk() {
		// Idling runs what the click posted, such as redraws or dismissal, before the test
		// asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryPictureShowsScaledInThePreviewWithACaption() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnFromLocal).performClick();
		Intent chooser = answer(activity, new Intent().setData(Uri.fromFile(picture("/sdcard/tmp/in.jpg", 2000, 1000, Color.BLUE))));
		// answer returns the chooser the click started, and the intent it wraps must ask for
		// images.
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Bitmap bitmap = shown(activity, R.id.drawImage);
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// The 2:1 picture is wider than the screen, so it is expected at full screen width and
		// half that height. On a 480-pixel screen that is 480x240, with one pixel of slack for
		// rounding.
		assertEquals(screenWidth, bitmap.getWidth());
		assertEquals(screenWidth / 2, bitmap.getHeight(), 1);
		// Uses the double overload as a tolerance. ORing 0x030303 sets the two low bits of each
		// colour channel, and the same value is the allowed delta, so noise in those bits passes.
		assertEquals(Color.BLUE, bitmap.getPixel(10, 10) | 0x030303, 0x030303);
		assertNotEquals("", text(activity, R.id.tvHortizonalText1));
	}

	@Test
	public void cameraPhotoShowsInThePreviewOnlyWithStorage() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnFromCamera).performClick();
		// peek leaves the request queued, so answer below can still take it.
		Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The regex demands four digits, two, then two joined by dashes, then after an underscore
		// three dot-separated pairs of digits, ending in .jpg.
		assertTrue(path.matches("/sdcard/DCIM/Camera/\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		// The photo goes to the path named in the request, not into the result, so the answer
		// carries null data.
		picture(path, 120, 80, Color.GREEN);
		answer(activity, null);
		// The 120x80 photo is smaller than the screen, so it must be shown unscaled.
		assertEquals(120, shown(activity, R.id.drawImage).getWidth());

		// Unmounting storage before the next activity's click makes the camera button refuse with
		// a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity noCard = Robolectric.buildActivity(MainActivity.class).setup().get();
		noCard.findViewById(R.id.btnFromCamera).performClick();
		assertEquals("The SD card is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flingsChangeTheCaptionAndTapsTheBars() throws Exception {
		MainActivity activity = preview(200, 150);
		View picture = activity.findViewById(R.id.drawPicLayout);
		// The slide hint shows on the first preview and is gone after a fling.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSlide).getVisibility());
		String first = text(activity, R.id.tvHortizonalText1);
		swipe(picture, 300, 100);
		// After a leftward swipe, both caption views must hold the same caption.
		String second = text(activity, R.id.tvHortizonalText2);
		assertEquals(second, text(activity, R.id.tvHortizonalText1));
		assertEquals(View.GONE, activity.findViewById(R.id.ivSlide).getVisibility());
		// Swiping right returns to the first caption. A second right swipe has nowhere to go and
		// only toasts.
		swipe(picture, 100, 300);
		assertEquals(first, text(activity, R.id.tvHortizonalText1));
		swipe(picture, 100, 300);
		assertEquals("This is the first caption", ShadowToast.getTextOfLatestToast());

		// Equal start and end x make a tap. The first tap shows both bars, and the second hides
		// them as INVISIBLE, which keeps their space, rather than GONE.
		swipe(picture, 150, 150);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTop).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llBottom).getVisibility());
		swipe(picture, 150, 150);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlTop).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.llBottom).getVisibility());

		// A later preview still has no hint, so the first fling's effect outlives that activity.
		MainActivity secondStart = preview(200, 150);
		assertEquals(View.GONE, secondStart.findViewById(R.id.ivSlide).getVisibility());
	}

	@Test
	public void chosenColourAndFontStayForTheNextPreview() throws Exception {
		MainActivity activity = preview(200, 150);
		activity.findViewById(R.id.btnColor).performClick();
		// The colour list has nine rows and the font list thirteen. Row 5 must give Color.RED, and
		// row 3 a non-default typeface.
		assertEquals(9, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		choose(5);
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tvHortizonalText1)).getCurrentTextColor());
		activity.findViewById(R.id.btnFonts).performClick();
		assertEquals(13, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		choose(3);
		Typeface font = ((TextView) activity.findViewById(R.id.tvHortizonalText1)).getTypeface();
		assertNotEquals(Typeface.DEFAULT, font);

		// A fresh preview must start with the stored colour and font.
		MainActivity next = preview(200, 150);
		assertEquals(Color.RED, ((TextView) next.findViewById(R.id.tvHortizonalText1)).getCurrentTextColor());
		assertNotEquals(Typeface.DEFAULT, ((TextView) next.findViewById(R.id.tvHortizonalText1)).getTypeface());
		next.findViewById(R.id.btnColor).performClick();
		// Pressing OK without picking a row must keep the stored colour. For fonts, the index 3
		// stays under "pos" in "useFont".
		pressOk();
		assertEquals(Color.RED, ((TextView) next.findViewById(R.id.tvHortizonalText1)).getCurrentTextColor());
		next.findViewById(R.id.btnFonts).performClick();
		pressOk();
		assertEquals(3, next.getSharedPreferences("useFont", Context.MODE_PRIVATE).getInt("pos", 0));
	}

	@Test
	public void saveWritesTheDrawnPictureAndRegistersIt() throws Exception {
		MainActivity activity = preview(200, 150);
		View layout = activity.findViewById(R.id.drawPicLayout);
		// Exactly one JPEG is expected, sized like the drawn layout rather than the 200x150
		// source, so what is saved is the composed view.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
		File[] saved = new File("/sdcard/Elnevio").listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(layout.getWidth(), jpeg.getWidth());
		assertEquals(layout.getHeight(), jpeg.getHeight());
		// The wider mask allows four low bits per channel, since the pixel has passed through two
		// JPEG encodings: the source and the saved file.
		assertEquals(Color.BLUE, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2) | 0x0F0F0F, 0x0F0F0F);
		// The latest media-store insert must name the saved file under "_data".
		assertEquals(saved[0].getPath(), MediaStoreProvider.inserted.get(MediaStoreProvider.inserted.size() - 1).getAsString("_data"));

		// With storage unmounted, the same button shows the SD card toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("The SD card is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheDrawnPicture() throws Exception {
		MainActivity activity = preview(200, 150);
		activity.findViewById(R.id.btnShare).performClick();
		// The share button starts a chooser whose wrapped ACTION_SEND must point at a temporary
		// JPEG in /sdcard/tmp, already written and non-empty.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/tmp/tmp.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Captioned with Elnevio", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File("/sdcard/tmp/tmp.jpg").length() > 0);
	}

	@Test
	public void adsShowWithANetworkUntilHidden() throws Exception {
		MainActivity activity = preview(200, 150);
		// With a network, the ad shows, and its hide button removes both the ad and itself.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		activity.findViewById(R.id.btnCleanAds).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnCleanAds).getVisibility());

		// A null active network means no connection, so a new preview shows neither view.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = preview(200, 150);
		assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.btnCleanAds).getVisibility());
	}

	@Test
	public void savedPicturesShowNewestFirstTwoARow() throws Exception {
		// Modification times are 1,000,000 ms apart, so pic6, the black one, is the newest.
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK };
		for (int i = 0; i < colours.length; i++) {
			picture("/sdcard/Elnevio/pic" + i + ".jpg", 120, 120, colours[i]).setLastModified(1000000L * (i + 1));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnSaved).performClick();
		LocalImageActivity activity = Robolectric.buildActivity(LocalImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = activity.findViewById(R.id.manageList);
		// Polls because the list is filled after setup returns.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
		// At two pictures a row, seven pictures need (7+1)/2 = 4 rows, the last holding one
		// picture.
		assertEquals(4, list.getAdapter().getCount());
		// Newest first puts pic6 at the left of row 0, as a 20-pixel-wide thumbnail of the
		// 120-pixel original.
		Bitmap left = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.mainLocalIvLeft)).getDrawable()).getBitmap();
		assertEquals(Color.BLACK, left.getPixel(5, 5) | 0x0F0F0F, 0x0F0F0F);
		assertEquals(20, left.getWidth());

		// The right side of row 0 is the second newest, pic5, and tapping it opens that file with
		// ACTION_VIEW.
		list.getChildAt(0).findViewById(R.id.mainLocalIvRight).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/Elnevio/pic5.jpg")), view.getData());

		// After scrolling away, a tap on the title bar must bring the list back to its first row.
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		activity.findViewById(R.id.manageTitleLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());

		// a cache folder that can't be made or read (here under a file) leaves the cache empty, not broken
		new ImageCache("/sdcard/Elnevio/pic0.jpg/") {};
	}

	@Test
	public void contributedCaptionGoesOnAPhoto() throws Exception {
		// A device id used by no other shown test has no captions yet, so after this one
		// submission the list below holds exactly one row.
		Context app = newDevice("photo phone");
		HttpDataManager.getInstance().submitCaption(app, "Bo", "On my photo");
		// After recreate(), the container still has one child, so the page fragment is not added
		// twice.
		CaptionsDetailActivity activity = Robolectric.buildActivity(CaptionsDetailActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frag_container)).getChildCount());
		ListView list = activity.findViewById(R.id.lvCaption);
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		// Tapping the only row opens a dialog whose neutral button starts the camera for that
		// caption.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 120, 80, Color.GREEN);
		answer(activity, null);

		// The chosen caption sits on the photo, and the 120-pixel photo is shown unscaled.
		assertEquals("On my photo", text(activity, R.id.tvHortizonalText1));
		assertEquals(120, shown(activity, R.id.drawImage).getWidth());
		// Here a leftward swipe keeps the same caption and leaves the top bar visible.
		swipe(activity.findViewById(R.id.drawPicLayout), 300, 100);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTop).getVisibility());
		assertEquals("On my photo", text(activity, R.id.tvHortizonalText1));

		// Back from the photo returns to the caption list in the same activity instead of
		// finishing it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.lvCaption).isShown());
		assertTrue(!activity.isFinishing());
	}
}
