package com.solmevia.utility;

/**
 * Holds the year it is seeded with. The home screen seeds one with the current year and does
 * not keep it.
 */
public class DateHelper {
	private int year;

	public void initYear(int year) {
		this.year = year;
	}
}
