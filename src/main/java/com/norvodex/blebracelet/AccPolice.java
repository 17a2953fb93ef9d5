/*
 * Eagerly created singleton with no state; getInstance always returns the same object.
 */
package com.norvodex.blebracelet;

/**
 * The accelerometer data keeper, one for the app.
 */
public class AccPolice {
	private static final AccPolice instance = new AccPolice();

	private AccPolice() {
	}

	public static AccPolice getInstance() {
		return instance;
	}
}
