/*
 * Sorts a shuffled list of 36 dated notifications plus one MusicNotification with
 * Collections.sort, which relies on the SortableNotification ordering. It checks that the music
 * item comes first and the dated items follow from date 36 down to date 1.
 */
package com.caldano.lockscreentemplate.domain.notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SortableNotificationTest {

    /**
     * The lock screen list as NotificationAdapter sorts it: music first, then newest first. With
     * this many items the sort merges runs, which throws on an order that is not consistent.
     */
    @Test
    public void musicSortsFirstAndDatedNewestFirst() {
        List<SortableNotification> list = new ArrayList<>();
        for (long date = 1; date <= 36; date++) {
            // Each date from 1 to 36 also serves as the int field and makes a distinct key k1 to
            // k36.
            list.add(new Notification(date, null, "t", "x", "p", null, false, (int) date, null, "k" + date, "a", null, null));
        }
        // The fixed seed makes the shuffle repeatable. Inserting the music item at index 20 shows
        // that sorting moves it to the front rather than leaving it in place.
        Collections.shuffle(list, new Random(17));
        MusicNotification music = new MusicNotification();
        list.add(20, music);

        Collections.sort(list);
        assertSame(music, list.get(0));
        for (int i = 1; i <= 36; i++) {
            // Position i must hold date 37 − i: i = 1 gives 36 and i = 36 gives 1.
            assertEquals(Long.valueOf(37 - i), ((BaseNotification) list.get(i)).date);
        }
    }
}
