package com.weldelia.utils;

public class Dates
{
	/**
	 * Turns Calendar.DAY_OF_WEEK (Sunday 1 .. Saturday 7) into the column of a week row that
	 * starts on Monday: Monday 0 .. Sunday 6.
	 */
	public static int dayWeekRussia(int _dayOfWeek)
	{
		return (_dayOfWeek + 5) % 7;
	}
}
