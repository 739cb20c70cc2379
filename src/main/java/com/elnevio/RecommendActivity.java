/*
 * The activity lives only as long as its dialog. It sets no layout, builds the dialog from the
 * Recommend in the starting intent, and finishes from the dismiss listener, so any of the three
 * buttons, or Back, ends it.
 */
package com.elnevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnevio.data.Recommend;

/**
 * Offers the app in the extra "obj" in a dialog: Cool opens its market page, Later closes, Never
 * stores its version as "neverCode" so AdsManager skips it from then on.
 */
public class RecommendActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the starter must put a Recommend under "obj". Without it, recommend is
		// null and building the dialog throws.
		final Recommend recommend = (Recommend) getIntent().getSerializableExtra("obj");
		new AlertDialog.Builder(this).setTitle(recommend.getTitle()).setMessage(recommend.getContent())
				.setPositiveButton(R.string.str_btn_cool, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opening the market page fails where no app handles market: links. The
						// exception is only printed, and the dialog still closes.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + recommend.getPackName())));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNeutralButton(R.string.str_btn_later, null)
				.setNegativeButton(R.string.str_btn_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit() writes synchronously, so the value is stored before the dialog
						// is dismissed and the activity finishes.
						getSharedPreferences("recommend", Context.MODE_PRIVATE).edit().putInt("neverCode", recommend.getVersion()).commit();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
