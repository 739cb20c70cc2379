package com.elnevio;

import android.os.Bundle;

import com.elnevio.fragment.MainPageFragment;
import com.elnevio.utils.AdsManager;
import com.elnevio.utils.CommentTools;

/**
 * The launcher: hosts the main page, counts the start for the rating prompt and loads the ads.
 */
public class MainActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Only on a fresh start: after recreation the fragment manager restores the page itself,
		// and adding it again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frag_container, new MainPageFragment()).commit();
		}
		CommentTools.showMarketCommentDialog(this, getSharedPreferences("startCount", MODE_PRIVATE),
				getString(R.string.str_title_invite), getString(R.string.str_mes_invite), getString(R.string.str_btn_ok));
		AdsManager.getInstance().loadAirPush(getApplicationContext());
		AdsManager.getInstance().loadRecommendAds(this);
	}
}
