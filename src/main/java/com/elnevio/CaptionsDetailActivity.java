/*
 * Screen that hosts a caption page and, once an image arrives, a preview page in one fragment
 * container. A picked gallery image or a camera photo comes back through onActivityResult and is
 * decoded into bitMap. showPreviewPage then hands that bitmap and the caption page's current
 * caption to the preview fragment and pushes it on the back stack. The back key pops that single
 * entry or else closes the screen.
 */
package com.elnevio;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.elnevio.fragment.CaptionPageFragment;
import com.elnevio.fragment.PreviewPageFragment;
import com.elnevio.utils.AdsManager;
import com.elnevio.utils.ButtonClickTools;
import com.elnevio.utils.ImageTools;

import java.io.FileInputStream;
import java.io.InputStream;

public class CaptionsDetailActivity extends AbstractActivity {

	/**
	 * The only decoded image held here; the previous one is recycled before each new result is
	 * loaded.
	 */
	private Bitmap bitMap;
	private CaptionPageFragment captionPageFragment;
	private PreviewPageFragment previewPageFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caption);
		// After recreation the fragment manager has restored the caption page; it is found by its tag.
		captionPageFragment = (CaptionPageFragment) getSupportFragmentManager().findFragmentByTag("caption");
		if (captionPageFragment == null) {
			captionPageFragment = new CaptionPageFragment();
		}
		AdsManager.getInstance().loadAirPush(getApplicationContext());
		if (savedInstanceState == null) {
			// Adding only on first creation avoids a second caption page stacked over the restored
			// one.
			getSupportFragmentManager().beginTransaction().add(R.id.frag_container, captionPageFragment, "caption").commit();
		}
	}

	private void showPreviewPage() {
		// The preview fragment is created once and reused, with flipping turned off.
		if (previewPageFragment == null) {
			previewPageFragment = new PreviewPageFragment();
			previewPageFragment.setFlipAble(false);
		}
		previewPageFragment.setBitMap(bitMap);
		previewPageFragment.setShowCaption(captionPageFragment.getCaption());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frag_container, previewPageFragment);
		// With this entry on the back stack, onKeyDown sees a count of 1 while the preview is
		// shown.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				if (bitMap != null) {
					bitMap.recycle();
				}
				// The request code carries the fragment's index in its upper bits; a camera result
				// has no data, so the photo is read from the file it was written to.
				InputStream in;
				// For example, a request code of 0x10000 plus the pick code masks down to the pick
				// code itself.
				if ((requestCode & 0xffff) == ButtonClickTools.PHOTO_PICKED_WITH_DATA) {
					Uri uri = data.getData();
					ContentResolver cr = getContentResolver();
					in = cr.openInputStream(uri);
				} else {
					in = new FileInputStream(((XMApplication) getApplication()).getFilePath());
				}
				bitMap = ImageTools.getBitmapFromStream(this, in);
				showPreviewPage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A count of 1 means the preview is showing, so back returns to the caption page;
			// otherwise the activity finishes.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).commit();
				getSupportFragmentManager().popBackStack();
			} else {
				this.finish();
			}
		} else if (keyCode != KeyEvent.KEYCODE_SEARCH) {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

}
