/*
 * Callbacks for a notification appearing and going away, each given the BaseNotification type the
 * broadcasts carry.
 */
package com.caldano.lockscreentemplate.listener;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;

public interface NotificationListener {
    void onNotificationPosted(BaseNotification notification);

    void onNotificationRemoved(BaseNotification notification);
}
