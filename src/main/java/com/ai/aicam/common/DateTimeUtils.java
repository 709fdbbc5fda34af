package com.ai.aicam.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils 
{
	/**
	 * Parses text in the default locale's date-time style as local time. Returns null when the
	 * text doesn't match.
	 */
	public static Date getLocalizedDate(String strDate)
	{
		DateFormat df = DateFormat.getDateTimeInstance();
        df.setTimeZone(TimeZone.getDefault());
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
	 * Output follows the device locale's date-time style and carries no zone marker.
	 * getLocalizedDate reads such a string back as local time.
	 */
	public static String getUtcDateString(Date date)
	{
		DateFormat df = DateFormat.getDateTimeInstance(); // UTC time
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
