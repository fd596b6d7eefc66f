/*
 * Static helpers for java.util.Date: formatting with SimpleDateFormat patterns, parsing
 * month-day-year text, building midnight dates, shifting by milliseconds, seconds, minutes or
 * days, truncating to the start of a day and comparing. The add methods return a new Date, or null
 * for a null input. isLaterThan answers false for nulls, while isBefore, isAfter and isSameTime
 * call a method on their first argument and so need it non-null. Calendar work uses the default
 * time zone.
 */
package net.briletix.angryhippo.components.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

  /**
   * A null date gives null, as does an exception while formatting.
   */
  public static String format(Date d, String pattern) {
    String res = null;
    if (d != null) {
      DateFormat sdf = new SimpleDateFormat(pattern);
      try {
        res = sdf.format(d);
      }
      catch (Exception e) {
        // Ignore ...
      }
    }
    return res;
  }
  
  public static Date now() {
    return new Date();
  }
  
  /**
   * Accepts month, day and year separated by "/" or "-", with exactly two separators; the year is
   * whatever follows "month-day-". Other shapes give null.
   */
  public static Date parseDate(String dateString) {
    
    Date date = null;
    
    if (!StringUtils.isEmpty(dateString)) {

      dateString = StringUtils.replace(dateString, "/", "-");

      if (StringUtils.countOccurrences(dateString, "-") == 2) {

        String month = StringUtils.substringBefore(dateString, "-");
        String dom = StringUtils.between(dateString, "-", "-");
        String year = StringUtils.substringAfterLast(dateString, month + "-" + dom + "-");
        date = buildDate(year, month, dom);
      }  
    }

    return date;
  }
  
  /**
   * Starts from the current moment, clears the time of day and sets the fields, with the month
   * given 1-based. Non-numeric parts give null; out-of-range numbers roll over under the lenient
   * default calendar, so month 13 becomes January of the next year.
   */
  public static Date buildDate(String year, String month, String dom) {
    
    Date date = null;
    
    if (!StringUtils.isEmpty(year) && !StringUtils.isEmpty(month) && !StringUtils.isEmpty(dom)) {

      try {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dom));
        calendar.set(Calendar.MONTH, Integer.valueOf(month) - 1); // zero-based
        calendar.set(Calendar.YEAR, Integer.valueOf(year));
        date = calendar.getTime();
      }
      catch (Exception e) {
        // Ignore ...
      }
    }
    
    return date;
  }
  
  public static Date startOfDay(Date date) {
    return truncateToDay(date);
  }
  
  /**
   * Milliseconds are added to the epoch value, e.g. 1500 moves the date 1.5 seconds later.
   */
  public static Date addMillis(Date incomingValue, int millis) {
    Date result = null;
    
    if (incomingValue == null) {
      result = null;
    }
    else {
      // Convert current time to millis
      long millisValue = incomingValue.getTime();
    
      // Add the millis
      millisValue += millis;
    
      // Convert millis back to a date
      result = new Date();
      result.setTime(millisValue);
    }
    
    return result;
  }

  public static boolean isSameTime(Date date1, Date date2) {
    return date1.equals(date2);
  }

  public static String getCurrentDateTimeString() {
    return formatDateTime(DateUtils.now());
  }
  
  public static Calendar toCalendar(Date fromDate) {
    Calendar calendar = Calendar.getInstance();
    if (fromDate != null) {
      calendar.setTime(fromDate);
    }
    return calendar;
  }

  /**
   * The long multiplier avoids int overflow: 3,000,000 seconds is 3,000,000,000 ms, above the int
   * maximum.
   */
  public static Date addSeconds(Date incomingValue, int seconds) {
    Date result = null;
    
    if (incomingValue == null) {
      result = null;
    }
    else {
      // Convert current time to millis
      long millis = incomingValue.getTime();
    
      // Add the seconds
      millis += (seconds * 1000L);
    
      // Convert millis back to a date
      result = new Date();
      result.setTime(millis);
    }
    
    return result;
  }

  public static boolean isBefore(Date date, Date comparison) {
    return date.before(comparison);
  }
  
  /**
   * A null date gives midnight of today, because toCalendar leaves the calendar at the current
   * time.
   */
  public static Date truncateToDay(Date fromDate) {
    Calendar dateCal = DateUtils.toCalendar(fromDate);
    dateCal.set(Calendar.HOUR_OF_DAY, 0);
    dateCal.set(Calendar.MINUTE, 0);
    dateCal.set(Calendar.SECOND, 0);
    dateCal.set(Calendar.MILLISECOND, 0);
    return dateCal.getTime();
  }

  /**
   * Uses a long factor like addSeconds, so large minute counts do not overflow.
   */
  public static Date addMinutes(Date incomingValue, int minutes) {
    Date result = null;
    
    if (incomingValue == null) {
      result = null;
    }
    else {      
      // Convert current time to millis
      long millis = incomingValue.getTime();
    
      // Add the minutes
      millis += (minutes * 60000L);
    
      // Convert millis back to a date
      result = new Date();
      result.setTime(millis);
    }
    
    return result;
  }

  public static boolean isAfter(Date date, Date comparison) {
    return date.after(comparison);
  }

  public static String formatDateTime(Date toFormat) {
    return format(toFormat, "yyyy-MM-dd HH:mm:ss");
  }
  
  /**
   * Adds fixed 86,400,000 ms days, so across a daylight-saving change the local clock time shifts
   * by an hour.
   */
  public static Date addDays(Date incomingValue, int days) {
    Date result = null;
    
    if (incomingValue == null) {
      result = null;
    }
    else {
      // Convert current time to millis
      long millis = incomingValue.getTime();
    
      // Add the days
      millis += (days * 86400000L);
    
      // Convert millis back to a date
      result = new Date();
      result.setTime(millis);
    }
    
    return result;
  }

  /**
   * Strictly later only: equal times or any null give false, which MusicPlayer.isMusicPlaying
   * relies on.
   */
  public static boolean isLaterThan(Date d1, Date d2) {
    boolean result = false;
    if (d1 != null && d2 != null) {
      if (d1.getTime() > d2.getTime()) {
        result = true;
      }
    }
    return result;
  }

  public static String formatUsDate(Date date) {
    return format(date, "MM/dd/yyyy");
  }
  
}
