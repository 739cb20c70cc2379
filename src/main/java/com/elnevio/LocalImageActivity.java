/*
 * Shows the saved-image layout and asks its LocalImageView to display its contents, passing a
 * "Loading..." progress dialog that is built here but not shown.
 */
package com.elnevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.elnevio.data.image.LocalImageView;

public class LocalImageActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_image_main_page);
		ProgressDialog waitDialog = new ProgressDialog(this);
		waitDialog.setTitle("Loading...");
		waitDialog.setMessage("Please wait...");
		((LocalImageView) findViewById(R.id.mainListLocalImage)).showView(waitDialog, null);
	}
	
}
