/*
 * Shows an app-store rating prompt once. It keeps a call counter in the given preferences, raises
 * it on every call, and shows the dialog only when the stored value equals START_COUNT. The
 * counter starts at 0, so reads go 0, 1, 2, 3, 4, 5 and the prompt appears on the sixth call.
 */
package com.elnevio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class CommentTools {

	public final static int START_COUNT = 5;

	/**
	 * 显示评论对话框
	 * 
	 * @param ct
	 * @param sp
	 * @param title
	 * @param message
	 * @param confirm
	 */
	public static void showMarketCommentDialog(final Context ct, final SharedPreferences sp, String title, String message, String confirm) {

		int count = sp.getInt("count", 0);
		if (count == START_COUNT) {
			final String searchString = ct.getPackageName();

			AlertDialog.Builder commentDialog = new AlertDialog.Builder(ct);

			commentDialog.setTitle(title);

			commentDialog.setMessage(message);

			commentDialog.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						// Opens this package's store listing through a market URI. If nothing
						// handles it, the exception is only logged.
						Uri uri = Uri.parse("market://details?id=" + searchString);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						ct.startActivity(it);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			commentDialog.show();
		}

		// Runs after the dialog on every call, so once the count passes START_COUNT it never
		// matches again.
		sp.edit().putInt("count", ++count).commit();
	}
}
