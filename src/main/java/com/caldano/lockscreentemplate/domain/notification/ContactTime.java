/*
 * A mutable contact-and-time pair with value equality, plus a check against a
 * ReplyMessageNotification's phone number and date.
 */
package com.caldano.lockscreentemplate.domain.notification;

/**
 * Pairs a contact with a time, comparable against a ReplyMessageNotification's
 * phone number and date.
 */
public class ContactTime {

    public String contact;
    public long time;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContact() {
        return this.contact;
    }

    public long getTime() {
        return this.time;
    }

    public ContactTime(String contact, long time) {
        this.contact = contact;
        this.time = time;
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof ContactTime) {
            return this.time == ((ContactTime) other).time
                    && contact.equals(((ContactTime)other).contact);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        // contact must be non-null for equals and hashCode. Because the setters change both
        // inputs, an instance should not be modified while it sits in a hash-based collection.
        return 31 * contact.hashCode() + (int) (time ^ (time >>> 32));
    }

    /**
     * This overload is chosen only when the argument's static type is ReplyMessageNotification.
     * msg.date is unboxed, so it must be non-null.
     */
    public boolean equals(ReplyMessageNotification msg) {
        return this.contact.equals(msg.phoneNumber) && this.time == msg.date;
    }
}
