/*
 * Broadcast receiver that calls AdsManager.loadAirPush with the receiving context for every
 * broadcast it gets, without checking the intent's action.
 */
package com.elnevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevio.utils.AdsManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdsManager.getInstance().loadAirPush(context);
	}

}
