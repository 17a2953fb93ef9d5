/*
 * Application object whose public fields let the Bluetooth service and the screens reach the main
 * screen and both tabs.
 */
package com.norvodex.activity;

import android.app.Application;

/**
 * The application object: holds the screens so that each can reach the others.
 */
public class BleApp extends Application {
	public MainActivity mainActivity;
	public SportsTodayActivity todayActivity;
	public SportsSettingsActivity settingsActivity;
}
