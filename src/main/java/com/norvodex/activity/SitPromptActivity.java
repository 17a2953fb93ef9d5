/*
 * Reminder editor that loads an interval index and two times from shared preferences under a key
 * prefix. It shows them in a spinner and two 24-hour time pickers and writes them back only when
 * OK is pressed; leaving any other way saves nothing. Subclasses set mKey and mIntervals in their
 * constructor to reuse the screen for another reminder.
 */
package com.norvodex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norvodex.R;

/**
 * The sitting reminder: an interval (0 = off) and a start and end time, saved in bleSettings as
 * sitInterval, sitStartTime and sitEndTime (hour * 256 + minute) when OK is pressed.
 */
public class SitPromptActivity extends Activity {

	/**
	 * Prefix of the three preference keys, set before onCreate so subclasses can replace it.
	 */
	protected String mKey = "sit";
	/**
	 * String-array resource of interval labels; the stored interval is a position in this array.
	 */
	protected int mIntervals = R.array.longtimesit;

	private Spinner mInterval;
	private TimePicker mStart;
	private TimePicker mEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt);
		final SharedPreferences settings = getSharedPreferences(SportsSettingsActivity.STORE_NAME, Context.MODE_PRIVATE);

		mInterval = (Spinner) findViewById(R.id.spinnerInterval);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, mIntervals,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mInterval.setAdapter(adapter);
		// Default 0 selects the first entry when nothing is stored yet.
		mInterval.setSelection(settings.getInt(mKey + "Interval", 0));
		mStart = showTime(R.id.timePickerStart, settings.getInt(mKey + "StartTime", 0));
		mEnd = showTime(R.id.timePickerEnd, settings.getInt(mKey + "EndTime", 0));

		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the values are stored before the screen
				// finishes.
				settings.edit()
					.putInt(mKey + "Interval", mInterval.getSelectedItemPosition())
					.putInt(mKey + "StartTime", mStart.getCurrentHour() * 256 + mStart.getCurrentMinute())
					.putInt(mKey + "EndTime", mEnd.getCurrentHour() * 256 + mEnd.getCurrentMinute())
					.commit();
				finish();
			}
		});
	}

	/**
	 * Unpacks hour * 256 + minute: 8:30 is stored as 2078, and 2078 / 256 = 8, 2078 % 256 = 30; a
	 * missing key gives 0:00.
	 */
	private TimePicker showTime(int id, int time) {
		TimePicker picker = (TimePicker) findViewById(id);
		picker.setIs24HourView(true);
		picker.setCurrentHour(time / 256);
		picker.setCurrentMinute(time % 256);
		return picker;
	}
}
