/*
 * Gives list items that carry no time a fixed place in the sort order.
 */
package com.caldano.lockscreentemplate.domain.notification;

/**
 * A list item without a date, such as the music player. It sorts before every dated notification
 * and ties with other undated items.
 */
public abstract class UndatedNotification extends SortableNotification {

    @Override
    public int compareTo(SortableNotification another) {
        // Decides by type alone and never looks at dates or content.
        return another instanceof UndatedNotification ? 0 : -1;
    }
}
