/*
 * Screen that runs a BLE scan for as long as it exists, listing each newly seen device once as its
 * name and address. List rows and mDevices grow together, so a row's position indexes its device.
 * A tap asks the main screen's bound service to connect, then finishes the screen. onDestroy stops
 * the scan.
 */
package com.norvodex.activity;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the BLE devices found while the screen is open; a tap connects to one and closes the list.
 */
public class DeviceScanActivity extends ListActivity {

	/**
	 * Kept parallel to the adapter's rows; the position of a tapped row indexes this list.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> mAdapter;
	private BluetoothLeScanner mScanner;

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Devices are compared by equality, so repeated advertisements from one bracelet add
			// no rows.
			if (!mDevices.contains(device)) {
				mDevices.add(device);
				mAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mAdapter);
		// getBluetoothLeScanner returns null while Bluetooth is off; the list then stays empty and
		// no scan is stopped later.
		mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		if (mScanner != null) mScanner.startScan(mScanCallback);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BleApp app = (BleApp) getApplicationContext();
		// Requires MainActivity to be registered in BleApp with its service already bound; the
		// connection completes later through the service's callbacks.
		app.mainActivity.mBluetoothLeService.connect(mDevices.get(position).getAddress());
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mScanner != null) mScanner.stopScan(mScanCallback);
	}
}
