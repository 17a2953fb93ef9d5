/*
 * Mutable holder of the bracelet's current-day readings, with public fields and no behaviour.
 */
package com.norvodex.blebracelet;

/**
 * Today's figures as the bracelet reports them.
 */
public class acceData {
	public int step;
	public float distance;
	public int activetime;
	public int calories;
	public int restcal;
	public int vbat;
	public int temp;
	public int hrms;
}
