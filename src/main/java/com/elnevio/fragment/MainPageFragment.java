/*
 * Main screen with buttons to choose an image from the gallery, take a camera photo or view saved
 * images. Gallery and camera requests are started through ButtonClickTools with this fragment as
 * the receiver, so their results come back to onActivityResult. That method decodes the image into
 * a bitmap and opens PreviewPageFragment with it, added to the back stack. The camera branch first
 * stores the target file on the application object, and the result step reads the same path back.
 */
package com.elnevio.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.elnevio.CaptionsDetailActivity;
import com.elnevio.GuideActivity;
import com.elnevio.R;
import com.elnevio.XMApplication;
import com.elnevio.utils.ButtonClickTools;
import com.elnevio.utils.ImageTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainPageFragment extends Fragment implements View.OnClickListener {

	private Button btnCreateCaption;
	private Button btnSavedPicture;
	private Button btnFromCamera;
	private Button btnFromLocal;
	/**
	 * Bitmap of the last chosen image, handed to the preview. The old one is recycled before a new
	 * one is decoded.
	 */
	private Bitmap bitMap;

	private SharedPreferences preferences;
	/**
	 * File name pattern for camera photos, using dots and an underscore so the name has no colons
	 * or spaces.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void showPreviewPage() {
		PreviewPageFragment previewPageFragment = new PreviewPageFragment();
		previewPageFragment.setBitMap(bitMap);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.frag_container, previewPageFragment);
		transaction.addToBackStack(null);
		// commitAllowingStateLoss does not throw if the activity has already saved its state.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		XMApplication application = (XMApplication) getActivity()
				.getApplication();
		try {
			// Cancelled results do nothing. Any request code other than the gallery one is read
			// from the stored camera file path. Any exception is printed, and no preview is shown.
			if (resultCode == Activity.RESULT_OK) {
				if (bitMap != null) {
					bitMap.recycle();
				}

				InputStream in;

				// 从相册选择的图片
				if (requestCode == ButtonClickTools.PHOTO_PICKED_WITH_DATA) {
					Uri uri = data.getData();
					ContentResolver cr = getActivity().getContentResolver();
					in = cr.openInputStream(uri);
				} else {
					in = new FileInputStream(application.getFilePath());
				}

				bitMap = ImageTools.getBitmapFromStream(getActivity(), in);

				showPreviewPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.main_page, container, false);
		findViews(mainView);
		setViews();
		return mainView;
	}

	private void findViews(View view) {
		btnCreateCaption = view.findViewById(R.id.btnCreate);
		btnFromLocal = view.findViewById(R.id.btnFromLocal);
		btnFromCamera = view.findViewById(R.id.btnFromCamera);
		btnSavedPicture = view.findViewById(R.id.btnSaved);
	}

	private void setViews() {
		// 隐藏这个按钮
		btnCreateCaption.setVisibility(View.GONE);
		btnFromLocal.setOnClickListener(this);
		btnSavedPicture.setOnClickListener(this);
		btnFromCamera.setOnClickListener(this);
		preferences = getActivity().getSharedPreferences("startCount",
				Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCreate:
			// The guide opens only when the stored start count is exactly 1 and showTip is already
			// true; every other case opens the caption detail screen.
			int count = preferences.getInt("count", 0);
			if (count == 1 && preferences.getBoolean("showTip", false)) {
				preferences.edit().putBoolean("showTip", true).commit();
				Intent intent = new Intent();// 设置要跳转到的Activity
				intent.setClass(getActivity(), GuideActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();// 设置要跳转到的Activity
				intent.setClass(getActivity(), CaptionsDetailActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnSaved:
			ButtonClickTools.doReviewSavedImage(getActivity());
			break;
		case R.id.btnFromLocal:
			ButtonClickTools.doSelectImageFromLocal(this, getActivity());
			break;
		case R.id.btnFromCamera:
			// Without mounted external storage, no file is prepared and only a toast is shown.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File folderPath = new File("/sdcard/DCIM/Camera");
				if (!folderPath.exists()) {
					folderPath.mkdirs();
				}

				/* store the SD card. */
				XMApplication application = (XMApplication) getActivity()
						.getApplication();
				application.setFilePath(new File(folderPath.getAbsolutePath()
						+ "/" + sdf.format(new Date()) + ".jpg"));

				ButtonClickTools.doTakePhoto(this, application.getFilePath(),
						getActivity());

			} else {
				Toast.makeText(getActivity(),
						R.string.str_toast_sdcard_unavailable, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}
