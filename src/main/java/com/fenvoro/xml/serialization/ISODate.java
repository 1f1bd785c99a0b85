package com.fenvoro.xml.serialization;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/*
 * ISO8601 style date parsing and formatting, plus a set of other fixed
 * date formats selected by index.
 */

public class ISODate
{

    public static final Date earliestAllowedDate = new Date(-6847786800000L); // 1753-01-01, the earliest date

    public static final int DATE = 0;
    public static final int DATE_TIME = 1;
    public static final int DATE_TIME_NO_T = 2;
    public static final int DATE_TIME_ZONE = 3;
    public static final int DATE_TIME_MILLIS = 4;
    public static final int DATE_TIME_MILLIS_NO_T = 5;
    public static final int DATE_TIME_MILLIS_ZONE = 6;
    public static final int DATE_US = 7;
    public static final int DATE_PACKED = 8;
    public static final int DATE_ENGLISH = 9;
    public static final int DATE_US_NO_SLASH = 10;
    public static final int TIME_NO_COLON = 11;
    public static final int DATE_US_TIME_NO_T = 12;
    public static final int DATE_DD_MM_YYYY = 13;
    public static final int DATE_TIME_NO_COLON = 14;

    /**
     * Entry order must match the index constants above. An index outside 0..14 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final DateFormatCache[] dateFormats = new DateFormatCache[] {new DateFormatCache(4, "yyyy-MM-dd"),
            new DateFormatCache(4, "yyyy-MM-dd'T'HH:mm:ss"), 
            new DateFormatCache(4, "yyyy-MM-dd HH:mm:ss"),
            new DateFormatCache(4, "yyyy-MM-dd'T'HH:mm:ssZ"), 
            new DateFormatCache(4, "yyyy-MM-dd'T'HH:mm:ss.SSS"),
            new DateFormatCache(4, "yyyy-MM-dd HH:mm:ss.SSS"), 
            new DateFormatCache(4, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"), 
            new DateFormatCache(4, "MM/dd/yyyy"), 
            new DateFormatCache(4, "yyyyMMdd"),
            new DateFormatCache(4, "yyyy-MMM-dd"), 
            new DateFormatCache(4, "MMddyyyy"), 
            new DateFormatCache(4, "HHmmss"),
            new DateFormatCache(4, "MM/dd/yyyy hh:mm:ss a"), 
            new DateFormatCache(4, "dd/MM/yyyy"),
            new DateFormatCache(4, "yyyyMMddHHmmss")};

    public static String format(int dateFormatIndex, Date date)
    {
        final DateFormat df = dateFormats[dateFormatIndex].takeFormat();
        try
        {
            // The formatter goes back to its cache in finally, even when format or parse throws.
            return df.format(date);
        } finally
        {
            dateFormats[dateFormatIndex].putFormat(df);
        }
    }

    public static Date parse(int dateFormatIndex, String date) throws ParseException
    {
        final DateFormat df = dateFormats[dateFormatIndex].takeFormat();
        try
        {
            return df.parse(date);
        } finally
        {
            dateFormats[dateFormatIndex].putFormat(df);
        }
    }

    /*
     * Parse date and time from a String.
     * 
     * @param String containing DATE or DATE_TIME in ISO format, optionally
     * with milliseconds and a time zone offset.
     * 
     * @return null if input is null Date object from input
     * 
     * Example: ISODate.parse(“1997-06-21T17:59:20.5618Z”);
     */
    public static Date parse(String date) throws ParseException
    {
        if (date == null)
            return null;

        // get info.
        int dateformat;
        boolean isTimeStamp;
        int length = date.length();

        // Length alone picks the pattern. Up to 10 characters is a date. Up to 19 is a date-time
        // without fraction or zone, with position 10 holding 'T' or a space.
        if (length <= 10)
        {
            isTimeStamp = false;
            dateformat = DATE;
        } else if (length <= 19)
        {
            isTimeStamp = true;
            if (date.charAt(10) == 'T')
                dateformat = DATE_TIME;
            else
                dateformat = DATE_TIME_NO_T;
        } else
        {
            // Timestamps
            isTimeStamp = true;
            // The UTC designator Z is read as the zone +00:00, and a fraction of one or two digits
            // is padded to milliseconds, so ".5" reads as 500.
            if (date.charAt(length - 1) == 'Z')
                date = date.substring(0, length - 1) + "+00:00";
            date = date.replaceFirst("(\\.\\d{1,2})(?!\\d)", "$100");
            length = date.length();
            boolean hasT = (date.charAt(10) == 'T');
            boolean hasZone = false;
            boolean hasMillis = false;
            // Past position 19 the string is rebuilt. The first 20 characters are kept, then at
            // most three millisecond digits. A zone follows with its colon dropped so the Z
            // pattern can parse it. For example, ".123+05:00" after the seconds becomes
            // ".123+0500", and ".5618Z" becomes ".561+0000".
            StringBuffer tempDate = new StringBuffer(date);
            tempDate.setLength(20);

            char state = date.charAt(19);

            for (int ii = 20; ii < length; ii++)
            {
                char cc = date.charAt(ii);

                switch (state)
                {
                    case '.' :
                        hasMillis = true;
                        if (cc != '-' && cc != '+')
                        {
                            if (ii < 23) // Keep at most three millisecond digits
                                tempDate.append(cc);
                            break;
                        }
                        // No break: the sign becomes the state and falls through, so it is
                        // appended as the first zone character.
                        state = cc;
                    case '-' :
                    case '+' :
                        hasZone = true;
                        if (cc != ':')
                            tempDate.append(cc);
                        break;
                    default :
                    // Nothing
                }
            }

            date = tempDate.toString();

            if (hasZone && hasMillis)
                dateformat = DATE_TIME_MILLIS_ZONE;
            else if (hasZone)
                dateformat = DATE_TIME_ZONE;
            else if (hasMillis && !hasT)
                dateformat = DATE_TIME_MILLIS_NO_T;
            else if (hasMillis)
                dateformat = DATE_TIME_MILLIS;
            else
                dateformat = DATE_TIME;
        }

        final DateFormat df = dateFormats[dateformat].takeFormat();
        try
        {
            final Date value = df.parse(date);
            checkRange(value);
            // Date-time input yields a Timestamp and date-only input a java.sql.Date. The range
            // check runs first, on the parsed value.
            return isTimeStamp ? new Timestamp(value.getTime()) : 
                new java.sql.Date(value.getTime());

        } finally
        {
            dateFormats[dateformat].putFormat(df);
        }
    }

    public static void checkRange(Date dt) throws ParseException
    {
        String err = checkRangeNoException(dt);

        // The error offset is always 0.
        if (err != null)
            throw new ParseException(err, 0);
    }

    public static String checkRangeNoException(Date dt)
    {
        String err = null;

        // Returns a message for dates before earliestAllowedDate, otherwise null.
        if ((dt.compareTo(earliestAllowedDate)) < 0)
        {
            err = "Date specified (" + dt.toString() + ") is before the earliest allowed date (" + format(DATE, earliestAllowedDate) + ")";
        }

        return err;
    }
}
