/*
 * Bound service that owns the one GATT link to the bracelet. connect opens it. The connection
 * callback then discovers services, switches on notifications and starts a signal-strength poll
 * every three seconds. Outgoing packets wait in a FIFO queue drained by writeNext, which sends one
 * packet and waits for the write or descriptor callback before sending the next. mBusy marks a
 * write in flight and is shared, under the service lock, between writeData, writeNext and the
 * connection callback. Notifications are rebroadcast as ACTION_DATA_AVAILABLE with the raw bytes
 * in EXTRA_DATA, and changed RSSI values go to the Today tab on the main thread.
 */
package com.norvodex.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT link to the bracelet: connects, forwards its notifications as broadcasts, writes
 * commands one at a time and reads the signal strength while connected.
 */
public class BluetoothLeService extends Service {
	/**
	 * The bracelet's service with its write and notify characteristics; 2902 is the standard
	 * Client Characteristic Configuration descriptor used to switch notifications on.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final String ACTION_GATT_CONNECTED = "com.norvodex.activity.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.norvodex.activity.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_DATA_AVAILABLE = "com.norvodex.activity.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.norvodex.activity.EXTRA_DATA";

	private static final long RSSI_PERIOD_MS = 3000;

	public short device_ver;
	/**
	 * When set to 1, the next RSSI reading is shown even if unchanged; onReadRemoteRssi resets it
	 * to 0, so one forced refresh applies once.
	 */
	public int mRefresh;

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<byte[]> mQueue = new LinkedList<byte[]>();
	private BluetoothGatt mGatt;
	private boolean mConnected;
	private boolean mBusy;		// a GATT write is waiting for its confirmation
	/**
	 * Last RSSI shown; it starts at 0, so the first nonzero reading always reaches the screen.
	 */
	private int mRssi;

	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Any earlier GATT object is closed first, so only one link is held; autoConnect false makes a
	 * direct attempt, and the result arrives in onConnectionStateChange.
	 */
	public boolean connect(String address) {
		if (mGatt != null) {
			mGatt.close();
		}
		mGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mGatt != null;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Queues a packet for the bracelet; packets go out in order, each after the previous write is
	 * confirmed. Dropped while not connected.
	 */
	public synchronized void writeData(byte[] data) {
		// Packets given while unconnected are dropped, not kept for the next link; if no write is
		// in flight, this call starts one itself.
		if (!mConnected) return;
		mQueue.add(data);
		if (!mBusy) writeNext();
	}

	private synchronized void writeNext() {
		// An empty queue clears mBusy, so the next writeData starts sending at once instead of
		// waiting for a callback that will not come.
		byte[] data = mQueue.poll();
		mBusy = data != null;
		if (mBusy) {
			BluetoothGattCharacteristic ch = mGatt.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
			ch.setValue(data);
			// If the write cannot start, that packet is dropped and the next one is tried, so one
			// refused packet does not stall the queue.
			if (!mGatt.writeCharacteristic(ch)) writeNext();
		}
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Reschedules itself every RSSI_PERIOD_MS while connected and stops on its own after a
	 * disconnect; readings arrive in onReadRemoteRssi.
	 */
	private final Runnable mReadRssi = new Runnable() {
		@Override
		public void run() {
			if (mConnected) {
				mGatt.readRemoteRssi();
				mHandler.postDelayed(this, RSSI_PERIOD_MS);
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Runs under the service lock so the flags cannot change in the middle of writeData or
			// writeNext.
			synchronized (BluetoothLeService.this) {
				mConnected = newState == BluetoothProfile.STATE_CONNECTED;
				// Packets queued for an earlier link are discarded whichever way the state
				// changed.
				mQueue.clear();
				// Busy until the notifications are switched on.
				mBusy = mConnected;
			}
			if (mConnected) {
				broadcast(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
				// The first reading comes three seconds after connecting; removeCallbacks on
				// disconnect cancels the pending poll.
				mHandler.postDelayed(mReadRssi, RSSI_PERIOD_MS);
			} else {
				mHandler.removeCallbacks(mReadRssi);
				broadcast(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If the service or characteristic is missing, or either request is refused, writeNext
			// runs at once so queued packets are not held forever behind the busy flag set on
			// connection.
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
			if (ch != null && gatt.setCharacteristicNotification(ch, true)) {
				BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG_UUID);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// On success, onDescriptorWrite releases the queue when the descriptor write
				// completes.
				if (gatt.writeDescriptor(descriptor)) return;
			}
			writeNext();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			writeNext();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
			// Unchanged readings are skipped unless a refresh was forced, so the screen updates
			// only on change; for example -61 twice shows once.
			if (rssi == mRssi && mRefresh != 1) return;
			mRssi = rssi;
			mRefresh = 0;
			// Posted to the main looper so showRssi changes the Today views on the UI thread; a
			// Today tab that is not yet created is skipped.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SportsTodayActivity today = ((BleApp) getApplicationContext()).todayActivity;
					if (today != null) today.showRssi(rssi);
				}
			});
		}
	};
}
