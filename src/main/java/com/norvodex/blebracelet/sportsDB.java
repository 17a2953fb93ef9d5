/*
 * SQLite helper over one process-wide database, sports.db at version 1. It holds a day-totals
 * table and a sleep table, each keyed by a yyyy-MM-dd date string. Both update methods build a row
 * and use replace, so writing a date that already exists overwrites that row rather than adding
 * one. factory_reset empties both tables; the tables are created on first open.
 */
package com.norvodex.blebracelet;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The bracelet's history: one row of day totals and one sleep record a date.
 */
public class sportsDB extends SQLiteOpenHelper {
	private static final String DAY_TABLE = "day_data";
	private static final String SLEEP_TABLE = "sleep_data";
	/**
	 * Held for the life of the process; getInstance creates it once.
	 */
	private static sportsDB instance;

	private sportsDB(Context context) {
		super(context, "sports.db", null, 1);
	}

	/**
	 * Creates the database on the first call; later calls may pass null.
	 */
	public static synchronized sportsDB getInstance(Context context) {
		if (instance == null) {
			// Uses the application context so the singleton holds no activity; a null context
			// works only after creation, otherwise this line throws.
			instance = new sportsDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// date is the primary key in both tables, which gives replace one row per date.
		db.execSQL("CREATE TABLE " + DAY_TABLE + " (date TEXT PRIMARY KEY, step INTEGER, distance REAL,"
				+ " calories INTEGER, restcal INTEGER, activetime INTEGER)");
		db.execSQL("CREATE TABLE " + SLEEP_TABLE + " (date TEXT PRIMARY KEY, enter_time INTEGER,"
				+ " spindles_time INTEGER, deep_time INTEGER, rem_time INTEGER, wakeup_time INTEGER,"
				+ " wakeup_count INTEGER, total_time TEXT, start_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Builds a new SimpleDateFormat for each call, using the default locale and time zone.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Stores the day totals of a date, replacing that date's row.
	 */
	public void UpdateDB(int step, float distance, short calories, short restcal, Date date, short activetime) {
		ContentValues values = new ContentValues();
		values.put("date", format("yyyy-MM-dd", date));
		values.put("step", step);
		values.put("distance", distance);
		values.put("calories", calories);
		values.put("restcal", restcal);
		values.put("activetime", activetime);
		// replace removes any row with the same date key and inserts this one.
		getWritableDatabase().replace(DAY_TABLE, null, values);
	}

	/**
	 * Stores the sleep record of a date, replacing that date's row.
	 */
	public void UpdateSleepData(Date date, int enterTime, int spindlesTime, int deepTime, int remTime,
			int wakeupTime, int wakeupCount, Date totalTime, Date startTime) {
		ContentValues values = new ContentValues();
		values.put("date", format("yyyy-MM-dd", date));
		values.put("enter_time", enterTime);
		values.put("spindles_time", spindlesTime);
		values.put("deep_time", deepTime);
		values.put("rem_time", remTime);
		values.put("wakeup_time", wakeupTime);
		values.put("wakeup_count", wakeupCount);
		// Only the time-of-day part of each Date is kept, so a total of 2 h 45 min is stored as
		// 02:45:00 and a 23:15 start as 23:15:00.
		values.put("total_time", format("HH:mm:ss", totalTime));
		values.put("start_time", format("HH:mm:ss", startTime));
		getWritableDatabase().replace(SLEEP_TABLE, null, values);
	}

	/**
	 * Deletes every stored row.
	 */
	public void factory_reset() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DAY_TABLE, null, null);
		db.delete(SLEEP_TABLE, null, null);
	}
}
