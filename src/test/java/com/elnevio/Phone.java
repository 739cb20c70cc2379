package com.elnevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.elnevio.capserver.CaptionServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the phone's part for the app under Robolectric, for Launch and the tests: the caption
 * server's stand-in, the permissions, a device id and storage mounted at /sdcard, emptied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Phone {
	/**
	 * Static, so one server serves every test class of the run.
	 */
	public static CaptionServer server;

	/** Starts the server's stand-in (once) and points the app's hosts at it, before the app starts. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Started once per run; ServerDownTest calls this again to point the proxy back at it.
		if (server == null) {
			server = CaptionServer.start();
		}
		// The proxy properties send every plain http request of HttpURLConnection to the local
		// server, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECEIVE_BOOT_COMPLETED);
		newDevice("356938035643809");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage at /sdcard matches the paths the tests write and check, such as /sdcard/Elnevio.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// Registered under the media store's authority, so the app's inserts and scan calls reach
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Earlier tests' files are removed so counts such as "one saved picture" hold; listFiles
		// is null for a folder not made yet.
		for (String dir : new String[] { "/sdcard/Elnevio", "/sdcard/tmp", "/sdcard/DCIM/Camera" }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/** Gives the phone a device id, so that a test can start without captions of its own on the server. */
	public static Context newDevice(String id) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
		return app;
	}

	/** Starts the app and puts a blue picture of the gallery into a preview. */
	public static MainActivity preview(int width, int height) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnFromLocal).performClick();
		answer(activity, new Intent().setData(Uri.fromFile(picture("/sdcard/tmp/in.jpg", width, height, Color.BLUE))));
		return activity;
	}

	/** The media store of a phone of the app's time, which takes a picture's path in "_data". */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, so it grows across tests; tests read its last entry, not its size.
		 */
		public static final List<ContentValues> inserted = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Ids count from 1 in insertion order: the third insert returns the uri with /3.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// scan_file: the scanned file's Uri, which the camera's intent keeps
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a JPEG picture of one colour, as the gallery or the camera would hold it. */
	public static File picture(String path, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(path);
		// Makes missing folders such as /sdcard/DCIM/Camera first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Quality 90 leaves JPEG noise, so colour checks on these pictures allow a few units per
		// channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Answers the activity's last request for a result as the gallery or the camera would; returns the request. */
	public static Intent answer(Activity activity, Intent data) {
		// Takes the request off the queue, so a second call answers the next one; with none
		// started this fails.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		// Lets the result's handling on the main looper finish before the caller checks the views.
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	/** Swipes a finger across the view from fromX to toX (a tap where they are equal), then lets animations end. */
	public static void swipe(View view, float fromX, float toX) {
		// All events share down time 0 and y 100, so they form one gesture lasting 20 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		if (fromX != toX) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
		// One second of looper time lets the animations the gesture starts end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds; the sleep gives worker threads time between
		// idles.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
