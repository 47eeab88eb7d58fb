package com.caldano.lockscreentemplate.domain.notification;

/**
 * Orders newest first: the argument's date is compared against this one, so a later date sorts
 * earlier.
 */
public abstract class SortableNotification implements Comparable<SortableNotification> {

    @Override
    public int compareTo(SortableNotification another) {
        // A dated item sorts after an UndatedNotification, the reverse of UndatedNotification's own
        // order; any other type not handled below ranks equal.
        if(another instanceof UndatedNotification) {
            return 1;
        } else if(another instanceof BaseNotification) {
            // The cast of this assumes the receiver is a BaseNotification.
            return ((BaseNotification)another).date
                    .compareTo(((BaseNotification)this).date);
        }
        return 0;
    }
}
