/*
 * Base class for Robolectric UI tests. Each test starts with the sportsDB singleton cleared, a
 * Bracelet in range and MainActivity launched through Start.launch. The helpers then work the
 * screens as a person would: switching tabs, tapping Settings rows, filling dialogs and reading
 * the value a row shows. A screen opened by a tap is built from the intent recorded on
 * MainActivity, and close passes its result back to the Settings tab. Most helpers idle the main
 * looper so posted work and broadcasts finish before assertions.
 */
package com.norvodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvodex.activity.BleApp;
import com.norvodex.activity.DeviceScanActivity;
import com.norvodex.activity.MainActivity;
import com.norvodex.activity.SportsSettingsActivity;
import com.norvodex.blebracelet.sportsDB;
import com.norvodex.stubs.Bracelet;
import com.norvodex.stubs.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Starts the app with the bracelet stand-in in range and drives it as a person does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected Bracelet bracelet;
	protected MainActivity main;
	protected BleApp app;

	@Before
	public void launch() throws Exception {
		// A new process starts without the database object of the last one.
		Field db = sportsDB.class.getDeclaredField("instance");
		db.setAccessible(true);
		// After this, the first getInstance creates the database again with this test's
		// application context.
		db.set(null, null);
		bracelet = new Bracelet("Bracelet", "C0:FF:EE:00:00:01");
		relaunch();
	}

	protected void relaunch() throws Exception {
		// Can also be called mid-test to start a new MainActivity while stored preferences remain.
		main = Start.launch();
		app = (BleApp) main.getApplication();
	}

	protected static void idle() {
		// Runs everything already posted to the main looper, including broadcasts and RSSI posts;
		// delayed tasks not yet due stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SportsSettingsActivity settings() {
		// Selecting tab 1 brings up the Settings screen, whose instance is then read from BleApp.
		main.getTabHost().setCurrentTab(1);
		return app.settingsActivity;
	}

	/** The text the screen shows in the value column of a row. */
	protected static String value(ListView list, int row) {
		idle();
		// getChildAt counts the children on screen, so row works as an index only while every row
		// is visible.
		return ((TextView) list.getChildAt(row).findViewById(R.id.value)).getText().toString();
	}

	protected String settingsValue(int row) {
		return value((ListView) settings().findViewById(R.id.list_settings), row);
	}

	protected String todayValue(int row) {
		main.getTabHost().setCurrentTab(0);
		return value((ListView) app.todayActivity.findViewById(R.id.listToday), row);
	}

	protected void tap(int row) {
		ListView list = (ListView) settings().findViewById(R.id.list_settings);
		// Passes a fresh view from the adapter, with the row as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** Opens the screen the last tap started. */
	protected <T extends Activity> T opened(Class<T> screen) {
		// peek leaves the recorded intent in place so close can still consume it for its request
		// code.
		return Robolectric.buildActivity(screen, shadowOf((Activity) main).peekNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Hands the result of a closed screen to the Settings tab that started it, as ActivityGroup
	 * does on a device (Robolectric would give it to MainActivity).
	 */
	protected void close(Activity screen) {
		// getNext consumes the started intent to recover its request code; the closed screen's
		// result code and data come from its shadow.
		app.settingsActivity.onActivityResult(shadowOf((Activity) main).getNextStartedActivityForResult().requestCode,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	protected void connect() {
		tap(SportsSettingsActivity.ITEM_BLUETOOTH);
		DeviceScanActivity scan = opened(DeviceScanActivity.class);
		// Row 0 is the only device in range, this Bracelet.
		shadowOf(scan.getListView()).performItemClick(0);
		close(scan);
	}

	protected static AlertDialog dialog() {
		// The most recently shown AlertDialog anywhere in the app.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types into the number dialog the last tap opened and presses OK. */
	protected static void enter(String text) {
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.edit_input_number)).setText(text);
		ok(dialog);
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(SportsSettingsActivity.STORE_NAME, Context.MODE_PRIVATE);
	}

	protected byte[] lastSent() {
		// Throws if the bracelet has received nothing, since index -1 is out of range.
		return bracelet.received.get(bracelet.received.size() - 1);
	}
}
