/*
 * Time spans: one year in seconds as an int, and three hours (10,800,000) in milliseconds as a
 * long.
 */
package com.evnofen.constants;

public class Time {

    public static final int ONE_YEAR_SECONDS = 31536000;
    public static final long THREE_HOURS_AGO = 3*60*60*1000;
	
}
