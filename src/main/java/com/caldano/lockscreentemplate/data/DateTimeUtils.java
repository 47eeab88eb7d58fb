/*
 * Formats epoch-millisecond timestamps with Joda-Time patterns into 24-hour, 12-hour and long-date
 * strings. Every formatter goes through format, and the now* helpers pass in the current instant.
 * splitTime takes the current 12-hour string and cuts it at its last digit into the clock figures
 * and the trailing marker. nowLongDate upper-cases the first letter of each space-separated word
 * of the long date.
 */
package com.caldano.lockscreentemplate.data;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils {

    public static String format(Long date, DateTimeFormatter formatter) {
        DateTime dateTime = new DateTime(date);
        return dateTime.toString(formatter);
    }

    public static String formatTime24(Long date) {
        DateTimeFormatter formatter =
                DateTimeFormat
                        .forPattern("HH:mm")
                        .withLocale(Locale.getDefault());

        return format(date, formatter);
    }

    public static String formatTime12(Long date) {
        DateTimeFormatter formatter =
                DateTimeFormat
                        .forPattern("h:mm aa")
                        .withLocale(Locale.getDefault());

        return format(date, formatter);
    }

    public static String formatLongDate(Long date) {
        return format(date, DateTimeFormat.forPattern("EEEE, MMMM d"));
    }

    public static String nowTime24() {
        return formatTime24(DateTime.now().getMillis());
    }

    public static String nowTime12() {
        return formatTime12(DateTime.now().getMillis());
    }

    public static TimeParts splitTime() {
        // Example: "9:05 PM" has its last digit at index 3, so number is "9:05" and ampm starts at
        // index 5, skipping the one separating character to give "PM".
        final String time = nowTime12();
        final int lastDigitIndex = lastDigitIndex(time);

        final String number = time.substring(0, lastDigitIndex + 1);
        final String ampm = time.substring(lastDigitIndex + 2, time.length());

        return new TimeParts(number, ampm);
    }

    /**
     * Returns -1 when the string holds no digit, in which case splitTime gets an empty number.
     */
    public static final int lastDigitIndex(String time) {
        for(int i = time.length() - 1; i >= 0; i--) {
            if(Character.isDigit(time.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public static String nowLongDate() {
        return capitalizeWords(formatLongDate(DateTime.now().getMillis()));
    }

    public static String capitalizeWords(String string) {
        StringBuilder builder = new StringBuilder(string);
        // Starts true so the first character is capitalized, and only a plain space sets it again;
        // for example "monday, march 4" becomes "Monday, March 4".
        boolean prevWasWhiteSpace = true;
        for (int i = 0; i < builder.length(); i++) {
            char current = builder.charAt(i);
            if (current == ' ') {
                prevWasWhiteSpace = true;
            } else if (prevWasWhiteSpace && !Character.isWhitespace(builder.charAt(i))) {
                current = Character.toUpperCase(builder.charAt(i));
                builder.setCharAt(i, current);
                prevWasWhiteSpace = false;
            }
        }
        return builder.toString();
    }
}
