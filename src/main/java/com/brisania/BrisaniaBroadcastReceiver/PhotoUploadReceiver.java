/*
 * Broadcast receiver that checks whether an incoming intent carries an "Option" string extra equal
 * to "OptionBaby".
 */
package com.brisania.BrisaniaBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhotoUploadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("Option") != null && intent.getStringExtra("Option").equals("OptionBaby")) {
			
		}
	}
}
