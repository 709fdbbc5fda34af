package com.ai.aicam.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils 
{
	/**
	 * The stored form: UTC, most significant field first, so the database orders dates by their
	 * text, as the albums' "ORDER BY DateModified DESC" does.
	 */
	private static final String StoredDatePattern = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * Parses text in the stored form written by getUtcDateString. Returns null when the text
	 * doesn't match.
	 */
	public static Date getLocalizedDate(String strDate)
	{
		DateFormat df = new SimpleDateFormat(StoredDatePattern, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try 
		{
			date = df.parse(strDate);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Output is the stored form in UTC, such as "2026-12-16 14:05:09.120"; getLocalizedDate reads it
	 * back.
	 */
	public static String getUtcDateString(Date date)
	{
		DateFormat df = new SimpleDateFormat(StoredDatePattern, Locale.US); // UTC time
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        String dateCreated = df.format(date);
		return dateCreated; 
	}
    
	public static String getUtcCurrentDateString()
	{
		Date date = new Date();
		return getUtcDateString(date);
	}

}
