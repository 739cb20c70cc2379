/*
 * Shows the guide pictures in one image view, one per tap, then replaces itself with
 * CaptionsDetailActivity.
 */
package com.elnevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the three guide pictures, one a tap, then opens the caption page.
 */
public class GuideActivity extends AbstractActivity implements View.OnClickListener {

	private static final int[] GUIDES = { R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three };
	/**
	 * Index of the picture on screen; it starts at 0 because onCreate shows GUIDES[0].
	 */
	private int shown;
	private ImageView viewGuide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		viewGuide = findViewById(R.id.view_guide);
		viewGuide.setImageResource(GUIDES[0]);
		viewGuide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Pre-increment: with three pictures, taps one and two show indexes 1 and 2, and the third
		// tap makes shown 3, which fails the test and leaves.
		if (++shown < GUIDES.length) {
			viewGuide.setImageResource(GUIDES[shown]);
		} else {
			startActivity(new Intent(this, CaptionsDetailActivity.class));
			// finish() drops the guide from the back stack.
			finish();
		}
	}
}
