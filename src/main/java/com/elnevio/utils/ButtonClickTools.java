/*
 * Backs the editor's buttons. It starts gallery picking and camera capture for a result, opens the
 * saved-image list, and renders a layout to JPEG for saving or sharing. Its font and colour
 * pickers apply a choice to up to three TextViews and store the index in the "useFont"
 * preferences. Save and share both call savePic first, which rewrites the single file
 * /sdcard/tmp/tmp.jpg, so that file always holds the latest render. Successful actions record a
 * StatUtils event.
 */
package com.elnevio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevio.LocalImageActivity;
import com.elnevio.R;
import com.elnevio.data.LocalDataManager;
import com.elnevio.data.adapter.ColorAdapter;
import com.elnevio.data.adapter.FontAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 点击本地图库,拍照按钮后的工具集合<br>
 * 
 */
public class ButtonClickTools {

	/**
	 * Request codes passed to startActivityForResult; the fragment's onActivityResult tells the
	 * camera and gallery results apart by them.
	 */
	public static final int CAMERA_WITH_DATA = 1001;
	public static final int PHOTO_PICKED_WITH_DATA = 1002;

	public static void doSelectImageFromLocal(Fragment fragment, Context ct) {
		try {
			Intent localIntent = new Intent();
			localIntent.setType("image/*");
			localIntent.setAction(Intent.ACTION_GET_CONTENT);
			Intent picPath = Intent.createChooser(localIntent, fragment.getString(R.string.str_title_choose_pic));
			fragment.startActivityForResult(picPath, PHOTO_PICKED_WITH_DATA);

			// Reached only if starting the chooser did not throw, so failed launches are not
			// counted.
			StatUtils.clickGalleryBtn(ct);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doTakePhoto(Fragment fragment, File saveFile, Context ct) {
		try {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用照相机
			// 指定照相机拍照后照片的存储路径
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
			fragment.startActivityForResult(camera, CAMERA_WITH_DATA);

			StatUtils.clickCameraBtn(ct);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void doReviewSavedImage(Activity ay) {
		Intent intent = new Intent();
		intent.setClass(ay, LocalImageActivity.class);
		ay.startActivity(intent);
	}

	/**
	 * Renders the layout to /sdcard/tmp/tmp.jpg, copies it to /sdcard/Elnevio under a timestamp
	 * name, then registers the copy with the media store so galleries list it.
	 */
	public static void doSaveImage(Context ct, RelativeLayout drawPicLayout) {

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {

				// Renders first, so the copy below takes the current layout and not an older
				// render.
				savePic(drawPicLayout);

				File f = new File("/sdcard/tmp/tmp.jpg");

				// Names have one-second resolution, so two saves within the same second get the
				// same file name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

				File descFile = new File("/sdcard/Elnevio/" + sdf.format(new Date()) + ".jpg");
				// Creates the Elnevio folder on first save.
				descFile.getParentFile().mkdirs();

				FileUtils.copyFile(f.getAbsolutePath(), descFile.getAbsolutePath());

				ContentValues localContentValues = new ContentValues();
				// The "_data" column carries the file path that gallery apps read from the media
				// store.
				localContentValues.put("_data", descFile.toString());
				localContentValues.put("description", "save image ---");
				localContentValues.put("mime_type", "image/jpeg");
				ContentResolver localContentResolver = ct.getContentResolver();
				Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				localContentResolver.insert(localUri, localContentValues);

				StatUtils.clickSaveBtn(ct);

				Toast.makeText(ct, R.string.str_toast_save_success, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Any failure, including one from savePic, is only logged, and no success toast
				// appears.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(ct, R.string.str_toast_sdcard_unavailable, Toast.LENGTH_LONG).show();
		}

	}

	public static void doShareImage(Activity ay, RelativeLayout drawPicLayout) {

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			try {

				savePic(drawPicLayout);

				File f = new File("/sdcard/tmp/tmp.jpg");
				// The chooser opens only if the render produced a file.
				if (f.exists()) {
					Uri u = Uri.fromFile(f);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, u);
					intent.putExtra(Intent.EXTRA_TEXT, ay.getString(R.string.str_share_body));
					ay.startActivity(Intent.createChooser(intent, ay.getString(R.string.str_title_share)));
				}

				// Recorded whether or not the file existed.
				StatUtils.clickShareBtn(ay);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(ay, R.string.str_toast_sdcard_unavailable, Toast.LENGTH_LONG).show();
		}

	}

	private static void savePic(RelativeLayout drawPicLayout) throws Exception {

		File folderTmp = new File("/sdcard/tmp/");
		if (!folderTmp.exists()) {
			folderTmp.mkdirs();
		}
		File f = new File("/sdcard/tmp/tmp.jpg");
		if (!f.exists()) {
			// FileOutputStream truncates an existing file anyway, so each render replaces the
			// previous bytes.
			f.createNewFile();
		}

		FileOutputStream fos = new FileOutputStream(f);
		try {
			// The bitmap takes the layout's current size. If the layout is not laid out yet, a
			// width or height of 0 makes createBitmap throw, and the caller's catch handles it.
			Bitmap bitmap = Bitmap.createBitmap(drawPicLayout.getWidth(), drawPicLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawPicLayout.draw(canvas);

			// Quality 100 is the highest JPEG setting; the stream closes on failure as well.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * 选择字体
	 * 
	 * @param ct
	 * @param tvText0
	 * @param tvText1
	 * @param tvText2
	 */
	public static void doChooseFont(final Context ct, final TextView tvText0, final TextView tvText1, final TextView tvText2) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(ct.getString(R.string.str_title_choose_fonts));

		final SharedPreferences sp = ct.getSharedPreferences("useFont", Context.MODE_PRIVATE);
		// A missing key gives index 0, the first font.
		int pos = sp.getInt("pos", 0);

		// Records the last row tapped. Only the OK button reads it and applies it.
		final ChoiceListener choiceListener = new ChoiceListener(pos);
		FontAdapter fontAdapter = new FontAdapter(ct);
		builder.setSingleChoiceItems(fontAdapter, pos, choiceListener);

		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ChoiceListener starts at the preselected index, so pressing OK without touching a
				// row keeps the stored font.
				int pos = choiceListener.getWhich();
				Typeface typeface = null;
				try {
					// An index out of range or a missing asset both fall back to Typeface.DEFAULT.
					typeface = Typeface.createFromAsset(ct.getAssets(), LocalDataManager.fonts[pos]);
				} catch (Exception e) {
					typeface = Typeface.DEFAULT;
				}

				// tvText0 and tvText2 are optional, but tvText1 must not be null.
				if (tvText0 != null) {
					tvText0.setTypeface(typeface);
				}
				tvText1.setTypeface(typeface);
				if (tvText2 != null) {
					tvText2.setTypeface(typeface);
				}

				// Stores the index even when loading failed, so the same fallback repeats next
				// time.
				sp.edit().putInt("pos", pos).commit();

			}
		};

		builder.setPositiveButton(R.string.str_btn_ok, btnListener);

		builder.show();
	}

	/**
	 * 选择颜色
	 * 
	 * @param ct
	 * @param tvText0
	 * @param tvText1
	 * @param tvText2
	 */
	public static void doChooseColor(final Context ct, final TextView tvText0, final TextView tvText1, final TextView tvText2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(ct.getString(R.string.str_title_choose_color));

		final SharedPreferences sp = ct.getSharedPreferences("useFont", Context.MODE_PRIVATE);
		// Shares the "useFont" file with the font picker but uses its own "posColor" key.
		int pos = sp.getInt("posColor", 0);

		final ChoiceListener choiceListener = new ChoiceListener(pos);
		ColorAdapter colorAdapter = new ColorAdapter(ct);
		builder.setSingleChoiceItems(colorAdapter, pos, choiceListener);

		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int pos = choiceListener.getWhich();
				// Stays white if the index is out of range or the colour resource fails to load.
				int color = Color.WHITE;
				try {
					color = ct.getResources().getColor(LocalDataManager.colors[pos]);
				} catch (Exception e) {
				}

				if (tvText0 != null) {
					tvText0.setTextColor(color);
				}
				tvText1.setTextColor(color);
				if (tvText2 != null) {
					tvText2.setTextColor(color);
				}
				
				sp.edit().putInt("posColor", pos).commit();
			}
		};

		builder.setPositiveButton(R.string.str_btn_ok, btnListener);

		builder.show();
	}

	/**
	 * Keeps the row index from the single-choice list. Built with the preselected index so an
	 * untouched dialog returns it.
	 */
	static class ChoiceListener implements DialogInterface.OnClickListener {

		private int which;

		ChoiceListener(int which) {
			this.which = which;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}
}
