/*
 * Reuses the sitting-reminder screen; the constructor swaps in the mead key prefix and medicine
 * interval list before onCreate reads them.
 */
package com.norvodex.activity;

import com.norvodex.R;

/**
 * The medicine reminder: the sitting reminder's screen over the meadInterval, meadStartTime and
 * meadEndTime keys.
 */
public class MeadPromptActivity extends SitPromptActivity {
	public MeadPromptActivity() {
		mKey = "mead";
		mIntervals = R.array.medicine;
	}
}
