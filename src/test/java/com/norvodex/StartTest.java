/*
 * Checks the launched main screen: two tabs whose title follows the selected tab, seven
 * placeholder rows on Today, the version row, and the preferences written on first start and read
 * back after a relaunch.
 */
package com.norvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import com.norvodex.activity.SportsSettingsActivity;
import com.norvodex.activity.SportsTodayActivity;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensBothTabsAndTheTitleFollowsTheTab() {
		assertEquals(2, main.getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof SportsTodayActivity);
		assertEquals("Today", main.getTitle().toString());
		// Switching to Settings and back checks that the title follows every switch, not only the
		// tab shown at launch.
		main.getTabHost().setCurrentTab(1);
		assertTrue(main.getCurrentActivity() instanceof SportsSettingsActivity);
		assertEquals("Settings", main.getTitle().toString());
		main.getTabHost().setCurrentTab(0);
		assertEquals("Today", main.getTitle().toString());
	}

	@Test
	public void todayShowsSevenRowsWithIconsAndNoData() {
		ListView list = (ListView) app.todayActivity.findViewById(R.id.listToday);
		assertEquals(7, list.getAdapter().getCount());

		for (int row = 0; row < 7; row++) {
			// getChildAt reaches only rows that are laid out, so all seven rows must fit on screen
			// for this loop to work.
			assertNotNull(((ImageView) list.getChildAt(row).findViewById(R.id.image)).getDrawable());
			assertEquals("--", value(list, row));
		}
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		assertEquals("1.0", settingsValue(SportsSettingsActivity.ITEM_VERSION));
	}

	@Test
	public void firstStartStoresDefaultsAndALaterStartShowsStoredValues() throws Exception {
		// The key is checked absent first, so the values asserted next must have been written
		// after this point.
		assertFalse(prefs().contains("bleSettings"));
		settings();
		assertEquals(10, prefs().getInt("displayTime", 0));
		assertFalse(prefs().getBoolean("telIncome", true));
		assertEquals("10s", settingsValue(SportsSettingsActivity.ITEM_DISPLAY_TIME));

		// commit writes synchronously, so relaunch sees these values; hour 7 and minute 5 must
		// show as 7:05, with the minute padded to two digits.
		prefs().edit().putInt("bodyHeight", 180).putBoolean("SWAlertTime", false)
				.putInt("AlertTimeHour", 7).putInt("AlertTimeMinute", 5).commit();
		relaunch();
		assertEquals("180cm", settingsValue(SportsSettingsActivity.ITEM_HEIGHT));
		assertEquals("7:05", settingsValue(SportsSettingsActivity.ITEM_ALERT_TIME));
		assertEquals(10, prefs().getInt("displayTime", 0));
	}
}
