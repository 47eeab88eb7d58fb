/*
 * Immutable record of one inbox row as MessageLogReader builds it, keeping both a display sender
 * and the raw number.
 */
package com.caldano.lockscreentemplate.data;

/**
 * One message of the SMS inbox.
 */
public class SmsMessage {
    private final long id;
    public final Long date;
    /** Contact name when the number is in the contacts, otherwise the number. */
    public final String sender;
    public final String body;
    public final String phoneNumber;

    public SmsMessage(long id, Long date, String sender, String body, String phoneNumber) {
        this.id = id;
        this.date = date;
        this.sender = sender;
        this.body = body;
        this.phoneNumber = phoneNumber;
    }

    public long getId() {
        return id;
    }

    /** The address a reply is sent to. */
    public String getReplyTarget() {
        return phoneNumber;
    }
}
