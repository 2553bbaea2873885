// Stand-in for the Ezviz SDK's DateTimeUtil (not served here): only the members the app calls.
package com.videogo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /** "" for a null date. */
    public static String formatDateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** null when the text is null or does not match the format. */
    public static Date parseStringToDate(String text, String format) {
        if (text == null || format == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
