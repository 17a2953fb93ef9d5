/*
 * Main screen holding the Today and Settings tabs, each a child activity started from an intent.
 * It registers itself in BleApp before adding the tabs and binds BluetoothLeService with
 * auto-create. mBluetoothLeService is filled when the binding arrives and cleared if the service
 * dies, and other screens reach the service through it. The unbind in onDestroy pairs with the
 * bind in onCreate.
 */
package com.norvodex.activity;

import android.Manifest;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TabHost;

import com.norvodex.R;

/**
 * The main screen: the Today and Settings tabs; binds the bracelet's Bluetooth service.
 */
public class MainActivity extends TabActivity {

	/**
	 * Null until the asynchronous binding delivers onServiceConnected, which happens after
	 * onCreate returns.
	 */
	public BluetoothLeService mBluetoothLeService;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the tabs start: their onCreate uses it.
		((BleApp) getApplicationContext()).mainActivity = this;

		// Location is needed for BLE scanning; the phone and SMS permissions are asked for
		// together. The answer is not awaited before binding and adding tabs.
		requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS }, 1);
		// BIND_AUTO_CREATE starts the service if needed, and it lives while this screen stays
		// bound.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("today")
				.setIndicator(getString(R.string.today_activity_title))
				.setContent(new Intent(this, SportsTodayActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("settings")
				.setIndicator(getString(R.string.setting_activity_title))
				.setContent(new Intent(this, SportsSettingsActivity.class)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(mServiceConnection);
	}

	/**
	 * Sets the title shown above the tabs.
	 */
	public void setTitleName(String name) {
		setTitle(name);
	}
}
