/*
 * Holds the digits and the AM/PM marker apart, so each can go to its own text view.
 */
package com.caldano.lockscreentemplate.data;

/**
 * A 12-hour time split by DateTimeUtils.splitTime, for example "3:07" and "PM".
 */
public class TimeParts {
    public final String number;
    public final String ampm;

    public TimeParts(String number, String ampm) {
        this.number = number;
        this.ampm = ampm;
    }
}
