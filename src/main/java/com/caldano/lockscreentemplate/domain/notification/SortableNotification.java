package com.caldano.lockscreentemplate.domain.notification;

/**
 * Orders newest first: the argument's date is compared against this one, so a later date sorts
 * earlier.
 */
public abstract class SortableNotification implements Comparable<SortableNotification> {

    @Override
    public int compareTo(SortableNotification another) {
        // Anything compared against an UndatedNotification ranks equal, and so does any other type
        // not handled below.
        if(another instanceof UndatedNotification) {
            return 0;
        } else if(another instanceof BaseNotification) {
            // The cast of this assumes the receiver is a BaseNotification.
            return ((BaseNotification)another).date
                    .compareTo(((BaseNotification)this).date);
        }
        return 0;
    }
}
