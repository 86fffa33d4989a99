/*
 * Converts date strings from one pattern to another or into relative phrases such as "3 hours
 * ago". Both methods parse with a US-locale SimpleDateFormat and return an empty string when
 * parsing fails.
 */
package com.valraVan;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * Parses with inputFormat, then formats the resulting Date with outputFormat. Locale.US keeps
     * month and day names in English whatever the device language. Only ParseException is caught,
     * so a null strDate throws out of the method.
     */
    public static String parseDateTime(String strDate, String inputFormat, String outputFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat, Locale.US);
        try {
            Date date = simpleDateFormat.parse(strDate);
            return new SimpleDateFormat(outputFormat, Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRelativeTimeSpan(String time, String inputFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat, Locale.US);

        try {
            // The span is measured against the current clock, so the same input yields different
            // text as time passes.
            Date date = simpleDateFormat.parse(time);
            long timeInMilliseconds = date.getTime();
            CharSequence relativetime = DateUtils.
                    getRelativeTimeSpanString(timeInMilliseconds);
            return relativetime.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }
}
