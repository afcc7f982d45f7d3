/*
 * Converts a java.util.Date's instant into a date4j DateTime using the device's default time zone.
 */
package com.soltavia.custom.calendar;

import java.util.Date;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

public class CalendarUtils {

    /**
     * The date4j date and time of d in the default time zone.
     */
    public static DateTime toDateTime(Date d) {
        return DateTime.forInstant(d.getTime(), TimeZone.getDefault());
    }
}
