package com.soltavia.custom.calendar;

import android.view.View;

import hirondelle.date4j.DateTime;

/**
 * Date callbacks between the month grid (CalendarFragment) and the chosen day's task list
 * (CalendarTaskFragment). The bodies are empty, so a listener overrides only what it needs.
 */
public abstract class CalendarDateListener {

    /**
     * A day was tapped in the month grid; view is its cell.
     */
    public void onDateSelected(DateTime date, View view) {
    }

    /**
     * The task list moved to another day.
     */
    public void onDateChanged(DateTime date) {
    }
}
