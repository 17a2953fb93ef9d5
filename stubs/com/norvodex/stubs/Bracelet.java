/*
 * Wires a fake remote device into Robolectric's Bluetooth shadows. The constructor registers a
 * scan result and a connection interceptor. accept captures the app's GATT and relays the app's
 * callbacks through a recording callback. send, setRssi and disconnect act on that captured GATT,
 * so they work only after a connection has been accepted.
 */
package com.norvodex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvodex.activity.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bracelet, a device: through Robolectric's Bluetooth shadows it plays the
 * bracelet at the other end of the app's own GATT connection. It advertises to the scan, reports
 * the connection, offers the service with its write and notify characteristics, keeps every
 * packet the app writes, answers RSSI reads with the value set on it, and sends a given packet as
 * a notification.
 */
public class Bracelet {
	public final String address;
	/** Every packet the app wrote to the write characteristic, in order. */
	public final List<byte[]> received = new ArrayList<byte[]>();
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;

	public Bracelet(String name, String address) {
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		byte[] nameBytes = name.getBytes();
		byte[] adv = new byte[nameBytes.length + 2];
		adv[0] = (byte) (nameBytes.length + 1);
		adv[1] = 0x09;		// complete local name
		System.arraycopy(nameBytes, 0, adv, 2, nameBytes.length);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
				ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos()));
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	private void accept(BluetoothGatt g) {
		gatt = g;
		app = shadowOf(g).getGattCallback();
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		shadowOf(g).addDiscoverableService(service);
		shadowOf(g).allowCharacteristicNotification(notify);
		shadowOf(g).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				app.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				app.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(gatt, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
				received.add(ch.getValue().clone());
				app.onCharacteristicWrite(gatt, ch, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
				app.onReadRemoteRssi(gatt, rssi, status);
			}
		});
		// A device answers the connection request after connectGatt has returned.
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(address));
	}

	/** Sends a packet to the app as a notification. */
	public void send(byte... packet) {
		notify.setValue(packet);
		app.onCharacteristicChanged(gatt, notify, packet);
	}

	public void setRssi(int rssi) {
		shadowOf(gatt).setRssi(rssi);
	}

	/** Drops the link. */
	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(address);
	}
}
