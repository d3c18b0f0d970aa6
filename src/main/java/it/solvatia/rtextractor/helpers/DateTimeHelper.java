/*
 * Formats and parses Joda DateTime values and holds pattern constants for ISO, UI and compact
 * serialised forms. The pattern-based methods catch errors and return null, while the short-date
 * methods use the locale's short style and let exceptions propagate.
 */
package it.solvatia.rtextractor.helpers;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeHelper {

    /**
     * Has no zone or milliseconds, so round-tripping drops both.
     */
    public final static String ISO_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public final static String UI_DATE_PATTERN = "dd/MM/yyyy";
    public final static String UI_SHORT_DATE_PATTERN = "dd/MM/yy";
    public final static String UI_DAYMONTH_PATTERN = "dd/MM";
    public final static String UI_TIME_PATTERN = "HH:mm:ss";
    public final static String UI_SHORT_TIME_PATTERN = "HH:mm";
    public final static String UI_DATETIME_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public final static String UI_YEARMONTHDAY_PATTERN = "yyyy-MM-dd";

    public final static String YEAR_MONTH_DAY_PATTERN = "yyyyMMdd";
    public final static String DAY_MONTH_YEAR_PATTERN = "ddMMyy";
    public final static String DAY_MONTH_YEAR_PLAIN_PATTERN = "ddMMyyyy";
    public final static String SHORT_YEAR_SERIALIZED_DATE_PATTERN = "ddMMyyHHmmss";
    public final static String REVERSED_SERIALIZED_DATE_PATTERN = "ddMMyyyyHHmmss";
    public final static String SERIALIZED_DATE_PATTERN = "yyyyMMddHHmmss";
    public final static String SERIALIZED_DATETIME_PATTERN = "yyyyMMddHHmmssSSS";

    /**
     * Uses the default locale's short date style, so the output varies by locale.
     */
    public static String getShortDateString(DateTime dateTime) {
        DateTimeFormatter dateFormatter = DateTimeFormat.shortDate();
        return dateFormatter.print(dateTime);
    }

    public static String getShortDateTimeString(DateTime dateTime) {
        return getShortDateTimeString(dateTime, false);
    }

    /**
     * Joins the locale short date, HH:mm:ss and, if requested, the raw millisecond count, which is
     * not zero-padded: 5 ms appends " 5", not " 005".
     */
    public static String getShortDateTimeString(DateTime dateTime, boolean withMillis) {

        DateTimeFormatter dateFormatter = DateTimeFormat.shortDate();

        String date = dateFormatter.print(dateTime);

        String time = getHourMinuteSecondString(dateTime);

        String ms = String.valueOf(dateTime.getMillisOfSecond());

        return  date.concat(" ").concat(time).concat(withMillis ? " " + ms : "");

    }

    /**
     * Returns null for a null dateTime or an invalid pattern; the exception is printed, not
     * thrown.
     */
    public static String getDateTimeString(DateTime dateTime, String pattern){
        String dateTimeString = null;
        try{
            if(dateTime != null){
                dateTimeString = dateTime.toString(DateTimeFormat.forPattern(pattern));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return dateTimeString;
    }

    public static String getDayMonthString(DateTime dateTime){
        return getDateTimeString(dateTime, UI_DAYMONTH_PATTERN);
    }

    public static String getHourMinuteString(DateTime dateTime){
        return getDateTimeString(dateTime, UI_SHORT_TIME_PATTERN);
    }

    public static String getHourMinuteSecondString(DateTime dateTime){
        return getDateTimeString(dateTime, UI_TIME_PATTERN);
    }

    /**
     * Throws on text that does not match the locale short style, unlike parseDateTime.
     */
    public static DateTime parseShortDate(String shortDate){
        DateTimeFormatter dateFormatter = DateTimeFormat.shortDate();
        return dateFormatter.parseDateTime(shortDate);
    }

    /**
     * Returns null for null, blank or unparseable input. The blank check trims, but parsing uses
     * the text as given.
     */
    public static DateTime parseDateTime(String datetime, String pattern){
        DateTime dateTime = null;
        try {
            if(datetime != null && datetime.trim().length() != 0){
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(pattern);
                dateTime = dateFormatter.parseDateTime(datetime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dateTime;
    }

    /**
     * Midnight in the default time zone; month runs 1 to 12 as in Joda.
     */
    public static DateTime newDate(int year, int month, int day){
        return new DateTime(year, month, day, 0, 0);
    }

}
