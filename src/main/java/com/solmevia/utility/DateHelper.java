/*
 * Holds no state; initYear takes a year and does nothing with it.
 */
package com.solmevia.utility;

/**
 * The home screen seeds one with the current year and does not keep it, so the year is not kept
 * here either.
 */
public class DateHelper {

	public void initYear(int year) {
	}
}
