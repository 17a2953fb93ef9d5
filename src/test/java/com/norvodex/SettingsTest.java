/*
 * Tests of the Settings tab: the call and message alert switches and the find-me packet they
 * drive, the signalling of incoming calls and SMS, the sit and medicine reminder screens, the
 * alarm dialog, the number dialogs with their limits, and the sync and btnet broadcasts. The
 * helpers here combine AppHarness steps. setReminder fills a reminder screen and either confirms
 * it or backs out, and setAlarm fills the alarm dialog. checkNumber enters one valid number and
 * three rejected ones.
 */
package com.norvodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norvodex.activity.MeadPromptActivity;
import com.norvodex.activity.SitPromptActivity;
import com.norvodex.activity.SportsSettingsActivity;

import org.junit.Test;

/** The Settings rows and their dialogs and screens. */
public class SettingsTest extends AppHarness {

	@Test
	public void alertSwitchesFlipAndSendFindMe() {
		connect();
		tap(SportsSettingsActivity.ITEM_TELIN);
		assertEquals("On", settingsValue(SportsSettingsActivity.ITEM_TELIN));
		// Switching an alert on sends find-me with 1.
		assertArrayEquals(new byte[] { 10, 1 }, lastSent());
		tap(SportsSettingsActivity.ITEM_MSGIN);
		assertEquals("On", settingsValue(SportsSettingsActivity.ITEM_MSGIN));
		// Find-me stays on while the other alert is on.
		tap(SportsSettingsActivity.ITEM_TELIN);
		assertEquals("Off", settingsValue(SportsSettingsActivity.ITEM_TELIN));
		assertArrayEquals(new byte[] { 10, 1 }, lastSent());
		tap(SportsSettingsActivity.ITEM_MSGIN);
		assertEquals("Off", settingsValue(SportsSettingsActivity.ITEM_MSGIN));
		// With both alerts off, FindMe is stored as false and find-me goes out with 2.
		assertFalse(prefs().getBoolean("FindMe", true));
		assertArrayEquals(new byte[] { 10, 2 }, lastSent());
	}

	private void ringAndText() {
		// A ring followed by idle is one incoming call; SMS_RECEIVED is sent without message
		// extras.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		idle();
	}

	@Test
	public void callsAndMessagesAreSignalledWhileTheirSwitchIsOn() {
		connect();
		ringAndText();
		// With both switches off, nothing reaches the bracelet.
		assertTrue(bracelet.received.isEmpty());
		tap(SportsSettingsActivity.ITEM_TELIN);
		// Clears the find-me packet the tap sent, so only alert packets are counted.
		bracelet.received.clear();
		ringAndText();
		assertEquals(1, bracelet.received.size());
		// Only the call packet 6, 0xaa is sent; the SMS brings nothing while its switch is off.
		assertArrayEquals(new byte[] { 6, (byte) 0xaa }, lastSent());
		tap(SportsSettingsActivity.ITEM_TELIN);
		tap(SportsSettingsActivity.ITEM_MSGIN);
		bracelet.received.clear();
		ringAndText();
		assertEquals(1, bracelet.received.size());
		// With only the message switch on, the SMS gives 7, 0xaa and the call gives nothing.
		assertArrayEquals(new byte[] { 7, (byte) 0xaa }, lastSent());
	}

	/**
	 * Picks spinner index interval, a start of 8:30 and an end of 17:45; ok presses OK, otherwise
	 * back is pressed so nothing should be saved.
	 */
	private void setReminder(int row, Class<? extends SitPromptActivity> screen, int interval, boolean ok) {
		tap(row);
		SitPromptActivity prompt = opened(screen);
		((Spinner) prompt.findViewById(R.id.spinnerInterval)).setSelection(interval);
		TimePicker start = (TimePicker) prompt.findViewById(R.id.timePickerStart);
		start.setHour(8);
		start.setMinute(30);
		TimePicker end = (TimePicker) prompt.findViewById(R.id.timePickerEnd);
		end.setHour(17);
		end.setMinute(45);
		if (ok) prompt.findViewById(R.id.buttonOk).performClick();
		else prompt.onBackPressed();
		close(prompt);
	}

	@Test
	public void sitReminderIsShownAndSentWithTheNextSync() {
		connect();
		setReminder(SportsSettingsActivity.ITEM_PROMPT_SIT, SitPromptActivity.class, 2, true);
		// Index 2 of the sitting list reads 1 hour.
		assertEquals("1 hour", settingsValue(SportsSettingsActivity.ITEM_PROMPT_SIT));
		tap(SportsSettingsActivity.ITEM_SYNC);
		// The fifth sync packet, command 30, carries interval index 2, then 8, 30, 17 and 45 as
		// single bytes.
		assertArrayEquals(new byte[] { 30, 2, 8, 30, 17, 45 }, bracelet.received.get(4));
	}

	@Test
	public void medicineReminderIsShownAndSentWithTheNextSync() {
		connect();
		setReminder(SportsSettingsActivity.ITEM_PROMPT_MEAD, MeadPromptActivity.class, 3, true);
		assertEquals("3 hours", settingsValue(SportsSettingsActivity.ITEM_PROMPT_MEAD));
		tap(SportsSettingsActivity.ITEM_SYNC);
		// The sixth sync packet, command 31, carries the medicine reminder the same way.
		assertArrayEquals(new byte[] { 31, 3, 8, 30, 17, 45 }, bracelet.received.get(5));
	}

	@Test
	public void backFromAReminderSavesNothing() {
		setReminder(SportsSettingsActivity.ITEM_PROMPT_SIT, SitPromptActivity.class, 2, false);
		setReminder(SportsSettingsActivity.ITEM_PROMPT_MEAD, MeadPromptActivity.class, 3, false);
		assertEquals("Off", settingsValue(SportsSettingsActivity.ITEM_PROMPT_SIT));
		assertEquals("Off", settingsValue(SportsSettingsActivity.ITEM_PROMPT_MEAD));
		assertEquals(0, prefs().getInt("sitStartTime", -1) + prefs().getInt("meadInterval", -1));
	}

	/**
	 * Checking the checkbox switches the alarm off.
	 */
	private void setAlarm(int hour, int minute, boolean off) {
		tap(SportsSettingsActivity.ITEM_ALERT_TIME);
		AlertDialog dialog = dialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePickerAlert);
		picker.setHour(hour);
		picker.setMinute(minute);
		((CheckBox) dialog.findViewById(R.id.checkBoxAlert)).setChecked(off);
		ok(dialog);
	}

	@Test
	public void alarmIsSavedShownAndSent() {
		connect();
		setAlarm(6, 5, false);
		// Minutes are shown with two digits, so 6:05.
		assertEquals("6:05", settingsValue(SportsSettingsActivity.ITEM_ALERT_TIME));
		assertArrayEquals(new byte[] { 12, 6, 5 }, lastSent());
		// Saving an active alarm stores SWAlertTime as false.
		assertFalse(prefs().getBoolean("SWAlertTime", true));
		setAlarm(7, 0, true);
		assertEquals("Off", settingsValue(SportsSettingsActivity.ITEM_ALERT_TIME));
		// An alarm that is off sends 0xff for both hour and minute.
		assertArrayEquals(new byte[] { 12, (byte) 0xff, (byte) 0xff }, lastSent());
	}

	/** Enters a number in a row's dialog; an out-of-range one must bring the warning and change nothing. */
	private void checkNumber(int row, String key, int command, String valid, String shown, String tooBig, String tooSmall, int warning) {
		tap(row);
		enter(valid);
		assertEquals(shown, settingsValue(row));
		assertEquals(Integer.parseInt(valid), prefs().getInt(key, 0));
		// The packet is the command byte, then the value cast to one byte; 200 becomes (byte) 200
		// = -56.
		assertArrayEquals(new byte[] { (byte) command, (byte) Integer.parseInt(valid) }, lastSent());
		int sent = bracelet.received.size();
		// Too big, too small and empty input; for empty input the warning text is not checked.
		for (String input : new String[] { tooBig, tooSmall, "" }) {
			tap(row);
			enter(input);
			if (!input.isEmpty()) assertEquals(app.getString(warning), shadowOf(dialog()).getMessage());
			assertEquals(shown, settingsValue(row));
			assertEquals(Integer.parseInt(valid), prefs().getInt(key, 0));
		}
		// No packet went out for any rejected input.
		assertEquals(sent, bracelet.received.size());
	}

	@Test
	public void heightWeightAndDisplayTimeTakeOnlyValidNumbers() throws Exception {
		connect();
		// Height and weight accept 180 and 200 but refuse 256 and 9; display time accepts 3 and
		// refuses 256 and 2.
		checkNumber(SportsSettingsActivity.ITEM_HEIGHT, "bodyHeight", 4, "180", "180cm", "256", "9", R.string.bodyheight_alarm);
		checkNumber(SportsSettingsActivity.ITEM_WEIGHT, "bodyWeight", 5, "200", "200kg", "256", "9", R.string.bodyweight_alarm);
		checkNumber(SportsSettingsActivity.ITEM_DISPLAY_TIME, "displayTime", 11, "3", "3s", "256", "2", R.string.display_time_alarm);
		// After a relaunch, the weight row is read back from stored preferences.
		relaunch();
		assertEquals("200kg", settingsValue(SportsSettingsActivity.ITEM_WEIGHT));
	}

	@Test
	public void syncAndBtnetBroadcastsUpdateTheirRows() {
		// Opens the Settings screen before the broadcast so it is there to show the message.
		settings();
		// The msg extra of a com.norvodex.sync broadcast becomes the Sync row's text.
		app.sendBroadcast(new Intent("com.norvodex.sync").putExtra("msg", "Synced by the bracelet"));
		idle();
		assertEquals("Synced by the bracelet", settingsValue(SportsSettingsActivity.ITEM_SYNC));
		connect();
		// Overwrites the row's value directly, so the next check proves the btnet broadcast
		// rewrote it.
		app.settingsActivity.datalist.get(SportsSettingsActivity.ITEM_BLUETOOTH).put("value", "?");
		((BaseAdapter) ((ListView) app.settingsActivity.findViewById(R.id.list_settings)).getAdapter()).notifyDataSetChanged();
		assertEquals("?", settingsValue(SportsSettingsActivity.ITEM_BLUETOOTH));
		// A btnet broadcast makes the Bluetooth row show the current connection state again.
		app.sendBroadcast(new Intent("com.norvodex.btnet"));
		idle();
		assertEquals("Connected", settingsValue(SportsSettingsActivity.ITEM_BLUETOOTH));
	}
}
