/*
 * Routes broadcasts to the settings screen held in BleApp.settingsActivity. A Bluetooth status
 * broadcast refreshes its status, and a sync message goes to its ITEM_SYNC row. A ringing incoming
 * call triggers SendTelIn, and a received SMS triggers SendMsgIn. Each branch checks the screen
 * for null first, so broadcasts that arrive while no settings screen is set are dropped.
 */
package com.norvodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class bleOnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.norvodex.btnet")) {
			SportsSettingsActivity sa = ((BleApp)context.getApplicationContext()).settingsActivity;
			if(sa != null) {
				sa.UpdateBTStatus();
			}
		}
		else if(intent.getAction().equals("com.norvodex.sync")) {
			String st= intent.getStringExtra("msg");
			
			SportsSettingsActivity sa = ((BleApp)context.getApplicationContext()).settingsActivity;
			if(sa != null) {
				sa.updateUI(SportsSettingsActivity.ITEM_SYNC,st);
			}
			
			Log.d("cc","onReceiver sync");
		}
		else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			SportsSettingsActivity sa = ((BleApp)context.getApplicationContext()).settingsActivity;
			// Only the RINGING state is forwarded, so other phone-state changes are ignored.
			if(sa != null && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				sa.SendTelIn();
			}
		}
		else if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			SportsSettingsActivity sa = ((BleApp)context.getApplicationContext()).settingsActivity;
			if(sa != null) {
				sa.SendMsgIn();
			}
		}
	}

}
