/*
 * Tests of packets from the bracelet: the today packet filling the Today rows, the day packet
 * writing day_data and completing a sync, the sleep packet writing sleep_data, and factory reset.
 * Packets are byte arrays built here, with 16-bit values low byte first. rows reads stored rows
 * back as one string, with fields joined by commas and each row ended by a semicolon.
 */
package com.norvodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norvodex.activity.SportsSettingsActivity;
import com.norvodex.blebracelet.sportsDB;

import org.junit.Test;

/** Packets from the bracelet: today's figures, the day history, sleep records, and the reset. */
public class BraceletDataTest extends AppHarness {

	/**
	 * Steps 0x04d2 = 1234; distance 0x0237 = 567, shown as 5.67; calories 300 and 1000, shown
	 * summed as 1300; byte 87, shown on row 4; active time 45.
	 */
	private static final byte[] TODAY = { 0x33, (byte) 0xd2, 0x04, 0x37, 0x02, 0x2c, 0x01, (byte) 0xe8, 0x03, 87, 30, 70, 0, 45, 0 };

	/**
	 * Same totals as TODAY with date bytes 0x07e8 = 2024, 3, 14; only the step count changes,
	 * split low byte first.
	 */
	private static byte[] day(int step) {
		return new byte[] { 0x34, (byte) step, (byte) (step >> 8), 0x37, 0x02, 0x2c, 0x01, (byte) 0xe8, 0x03,
				(byte) 0xe8, 0x07, 3, 14, 45, 0 };
	}

	/**
	 * Date 2024-03-14, then the 16-bit times 10, 20, deep, 40 and 5, the wake-up count 2, and the
	 * start 23 and 15.
	 */
	private static byte[] sleep(int deep) {
		return new byte[] { 0x1a, (byte) 0xe8, 0x07, 3, 14, 10, 0, 20, 0, (byte) deep, 0, 40, 0, 5, 0, 2, 0, 23, 15 };
	}

	private static String rows(String sql) {
		// A null context is enough here because launch has already created the database.
		Cursor c = sportsDB.getInstance(null).getReadableDatabase().rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
		}
		c.close();
		return out.toString();
	}

	@Test
	public void todayPacketFillsTheTodayRows() {
		connect();
		bracelet.send(TODAY);
		idle();
		assertEquals("1234", todayValue(0));
		assertEquals("5.67", todayValue(1));
		assertEquals("45", todayValue(2));
		assertEquals("1300", todayValue(3));
		assertEquals("87", todayValue(4));
	}

	@Test
	public void dayPacketStoresOneRowADateAndCompletesTheSync() {
		connect();
		bracelet.send(day(1234));
		idle();
		// The row shows the completion time with the date and hour:minute.
		assertTrue(settingsValue(SportsSettingsActivity.ITEM_SYNC).matches("Sync complete: \\d{4}-\\d+-\\d+ \\d+:\\d+"));
		bracelet.send(day(2000));
		idle();
		// The second packet for the same date replaces the first, leaving one row with 2000 steps.
		assertEquals("2024-03-14,2000,5.67,300,1000,45;", rows("SELECT date, step, distance, calories, restcal, activetime FROM day_data"));
	}

	@Test
	public void sleepPacketStoresOneRowADate() {
		connect();
		bracelet.send(sleep(30));
		bracelet.send(sleep(90));
		idle();
		// One row is left, holding the second packet's deep time of 90; total_time 02:45:00 is 165
		// minutes, the sum 10 + 20 + 90 + 40 + 5.
		assertEquals("2024-03-14,10,20,90,40,5,2,02:45:00,23:15:00;", rows("SELECT * FROM sleep_data"));
	}

	@Test
	public void factoryResetTellsTheBraceletAndClearsTheRecords() {
		connect();
		bracelet.send(TODAY);
		bracelet.send(day(1234));
		bracelet.send(sleep(30));
		idle();
		tap(SportsSettingsActivity.ITEM_RESET);
		ok(dialog());
		// The reset command is 0xb6, 0x5a; both tables are then empty and the today rows zeroed,
		// except row 4, which keeps 87.
		assertArrayEquals(new byte[] { (byte) 0xb6, 0x5a }, lastSent());
		assertEquals("", rows("SELECT * FROM day_data") + rows("SELECT * FROM sleep_data"));
		assertEquals("0", todayValue(0));
		assertEquals("0.0", todayValue(1));
		assertEquals("0", todayValue(2));
		assertEquals("0", todayValue(3));
		assertEquals("87", todayValue(4));
	}
}
