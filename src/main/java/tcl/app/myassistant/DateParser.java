/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamps into short labels: "Today" or "Yesterday" plus a 12-hour
 * time, otherwise "d MMM" for the current year or "d MMM yyyy" for other years. getFormattedTime
 * reformats the time and splits the result into date, time and AM/PM parts, then passes them to
 * compareDate. compareDate checks the date part against the strings from getCurrentDate and
 * getYesterdayDateString.
 */
package tcl.app.myassistant;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateParser {

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss"; the 24-hour time is reformatted to 12-hour, e.g. 14:07:00
	 * becomes "02:07 PM". Other text is returned unchanged.
	 */
	public static String getFormattedTime(String dateTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsedDate = null;
		try {
			parsedDate = formatter.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			// Text in another form is shown as it came
			return dateTime;
		}
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTime(parsedDate);

		// calculate date (formatted)
		String date = DateFormat.format("yyyy-MM-dd hh:mm a", cal).toString();

		// The pattern above yields exactly three space-separated parts, so 14:07:00 on some day
		// splits into that day's date, "02:07" and "PM".
		String label = compareDate(date.split(" ")[0], date.split(" ")[1], date.split(" ")[2]);

		return label;

	}

	public static String compareDate(String MsgDate, String MsgTime,String AM_PM) {
		String strDate = null;

		try {

			// Current Date
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String getCurrentDate = getCurrentDate();
			// Both sides are parsed from "yyyy-MM-dd" text, so each Date falls at midnight and
			// compareTo returns 0 only for the same calendar day.
			Date dateCurrent = formatter.parse(getCurrentDate);


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			
			Date dateMsg = sdf.parse(MsgDate);
			
			
			String YesterDay=getYesterdayDateString();
			Date YesterDaydate = sdf.parse(YesterDay);

			
			// Today is checked before yesterday, so a message dated today is never labelled
			// Yesterday.
			if (dateCurrent.compareTo(dateMsg) == 0) {

				strDate = "Today" + " " + MsgTime+" "+AM_PM;

			} else if(YesterDaydate.compareTo(dateMsg) == 0){

				strDate = "Yesterday" + " " + MsgTime+" "+ AM_PM;

			}
			else {
				
						String[] msgDateParts = MsgDate.split("-");
						
						Calendar now = Calendar.getInstance();   // Gets the current date
						int year=now.get(Calendar.YEAR);
						
						
						// The year is read from the first dash-separated field of the message date
						// and compared with the current year.
						if(year==Integer.parseInt(msgDateParts[0])){
							
							
							
							SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd");
							Date date = formatt.parse(MsgDate);
							SimpleDateFormat newFormat = new SimpleDateFormat("d MMM");
							String finalString = newFormat.format(date).toString();  

							strDate = finalString + " " + MsgTime+" "+AM_PM;

						}else{
							
							SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd");
							Date date = formatt.parse(MsgDate);
							SimpleDateFormat newFormat = new SimpleDateFormat("d MMM yyyy");
							String finalString = newFormat.format(date).toString();  

							strDate = finalString + " " + MsgTime+" "+AM_PM;

						}

			}

		} catch (Exception ex) {

			ex.printStackTrace();

			// Any exception in the steps above, such as a date that fails to parse or a
			// non-numeric year field, returns this constant instead of a label.
			strDate = "BBBBBBBBBB";

		}
		return strDate;
	}
	
	

	// Method to get Current Day Date in format (yyyy-MM-dd)
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.util.Date();
		System.out.println(dateFormat.format(date));
		String currentDate = dateFormat.format(date);
		return currentDate;
	}
	
	
	

	// get last day date in format yyyy-MM-dd
	public static String getYesterdayDateString() {
	
	SimpleDateFormat formatterYesterday=null;
	Calendar cal =null;
	
		try{
			
			
		formatterYesterday = new SimpleDateFormat("yyyy-MM-dd");
		
		cal = Calendar.getInstance();
		// Calendar.add rolls back across month and year boundaries, so the first of a month gives
		// the last day of the previous month.
		cal.add(Calendar.DATE, -1);
		
		return formatterYesterday.format(cal.getTime());
		
		}catch (Exception e) {
			e.printStackTrace();
			return formatterYesterday.format(cal.getTime());
		}
		
	}

	
	
	
}
