/*
 * Tests of the Bluetooth path through the UI: picking the bracelet from the scan list, the
 * Connected and Disconnected row text, RSSI polling, the packets a sync sends in order, the
 * version packet and the emergency packet. Each test starts from a fresh launch with the bracelet
 * unconnected. Packets from the bracelet arrive through its send method and take effect once the
 * main looper is idled.
 */
package com.norvodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.norvodex.activity.DeviceScanActivity;
import com.norvodex.activity.SportsSettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

/** The link to the bracelet: connecting, the signal, the sync, the version and the emergency call. */
public class BluetoothTest extends AppHarness {

	@Test
	public void choosingTheBraceletConnectsAndALostLinkShowsDisconnected() {
		tap(SportsSettingsActivity.ITEM_BLUETOOTH);
		DeviceScanActivity scan = opened(DeviceScanActivity.class);
		// One device in range gives one row, formatted as name, newline, address.
		assertEquals(1, scan.getListAdapter().getCount());
		assertEquals("Bracelet\n" + bracelet.address, scan.getListAdapter().getItem(0));
		shadowOf(scan.getListView()).performItemClick(0);
		// The tap connects and finishes the list before close hands its result back to Settings.
		assertTrue(scan.isFinishing());
		close(scan);
		assertEquals("Connected", settingsValue(SportsSettingsActivity.ITEM_BLUETOOTH));

		bracelet.disconnect();
		idle();
		assertEquals("Disconnected", settingsValue(SportsSettingsActivity.ITEM_BLUETOOTH));
		// isConnected follows the last connection state the GATT callback reported.
		assertFalse(main.mBluetoothLeService.isConnected());
	}

	@Test
	public void backFromTheDeviceListChangesNothing() {
		tap(SportsSettingsActivity.ITEM_BLUETOOTH);
		DeviceScanActivity scan = opened(DeviceScanActivity.class);
		// Back finishes the list without a tap, so connect is never called.
		scan.onBackPressed();
		close(scan);
		assertEquals("Disconnected", settingsValue(SportsSettingsActivity.ITEM_BLUETOOTH));
		assertFalse(main.mBluetoothLeService.isConnected());
	}

	@Test
	public void theSignalRowShowsTheBraceletsRssi() {
		connect();
		// Before the first reading the row shows --; the poll runs three seconds after connecting,
		// hence idling for three seconds.
		assertEquals("--", todayValue(5));
		bracelet.setRssi(-61);
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("-61", todayValue(5));
	}

	@Test
	public void syncSendsTheSettingsInOrder() {
		connect();
		tap(SportsSettingsActivity.ITEM_SYNC);
		assertEquals("Syncing…", settingsValue(SportsSettingsActivity.ITEM_SYNC));
		// First byte of each packet in send order; BluetoothLeService writes one packet at a time,
		// so the order is kept.
		byte[] commands = { 8, 9, 27, 28, 30, 31, 5, 4, 11, 12, 10, 0x19, 0x17, 0x17, 0x15 };
		assertEquals(commands.length, bracelet.received.size());
		for (int i = 0; i < commands.length; i++) assertEquals(commands[i], bracelet.received.get(i)[0]);
		// Packet 9 is the alarm with hour and minute 0xff, as sent for an alarm switched off;
		// packet 10 is find-me with 2, as sent while both alerts are off.
		assertArrayEquals(new byte[] { 12, (byte) 0xff, (byte) 0xff }, bracelet.received.get(9));
		assertArrayEquals(new byte[] { 10, 2 }, bracelet.received.get(10));
	}

	@Test
	public void syncWithoutTheBraceletSendsNothing() {
		// Without a link, writeData drops every packet, and the row shows Not synced.
		tap(SportsSettingsActivity.ITEM_SYNC);
		assertEquals("Not synced", settingsValue(SportsSettingsActivity.ITEM_SYNC));
		assertTrue(bracelet.received.isEmpty());
	}

	@Test
	public void versionPacketShowsTheVersion() {
		connect();
		// After the command, 5 and 1 read as version 1.05, which device_ver holds as 105.
		bracelet.send((byte) 0x18, (byte) 5, (byte) 1);
		idle();
		assertEquals("1.05", todayValue(6));
		assertEquals(105, main.mBluetoothLeService.device_ver);
	}

	@Test
	public void emergencyTextsAndCallsTheStoredNumberOnlyWhenSwitchedOn() {
		connect();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("5550199");
		// With default preferences, the emergency packet sends no text and starts no call.
		bracelet.send((byte) 0x0d, (byte) 0x0e);
		idle();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertNull(sms.getLastSentTextMessageParams());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Setting SWIMAPhone to false and storing IMAPhone makes the next packet text that number
		// and call it.
		prefs().edit().putBoolean("SWIMAPhone", false).putString("IMAPhone", "5550100").commit();
		bracelet.send((byte) 0x0d, (byte) 0x0e);
		idle();
		assertEquals("5550100", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The text is the phone's own number followed by the ima_prompt string.
		assertEquals("5550199" + app.getString(R.string.ima_prompt), sms.getLastSentTextMessageParams().getText());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}
}
