/*
 * Checks DataBaseManager over a Robolectric SQLite database. It covers inserting messages, listing
 * one latest message per conversation ref, reading a conversation newest first, marking messages
 * read, deleting, and how a stored date string is shown depending on its day. Dates are stored as
 * strings in the pattern "dd-MM-yyyy HH:mm:ss", so the tests build them with that same pattern.
 */
package bdi.ryarenga.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import bdi.ryarenga.TestSupport;
import bdi.ryarenga.model.Messenger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
    /**
     * Robolectric gives each test a fresh application and database, which is why the inserted ids
     * start at 1.
     */
    private final DataBaseManager store = new DataBaseManager(new MessengerReaderDbHelper(RuntimeEnvironment.getApplication()));
    private final SimpleDateFormat stored = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    private final long now = System.currentTimeMillis();

    @Before
    public void clock() {
        TestSupport.syncClock();
    }

    /**
     * Inserts an unread (0) message whose photo is the sender's name plus ".png", under the given
     * conversation ref.
     */
    private long insert(String sender, String receiver, String message, long time, String ref) {
        return store.insertMessage(sender, receiver, message, stored.format(new Date(time)), 0, ref, sender + ".png");
    }

    @Test
    public void storesConversationsMarksReadAndDeletes() {
        // insertMessage returns the new row id: 1, 2 and 3 in insert order.
        assertEquals(1, insert("bosco", "amani", "Salut", now, "amanibosco"));
        assertEquals(2, store.insertMessage("chantal", "amani", "Coucou", stored.format(new Date(now)), 0, "amanichantal", null));
        assertEquals(3, insert("amani", "bosco", "Bonjour", now, "amanibosco"));

        ArrayList<Messenger> conversations = store.getMessengers();
        // The three messages share two refs, so there are two entries. Each entry is the latest
        // message of its ref: id 3, "Bonjour", for amanibosco, which comes first.
        assertEquals(2, conversations.size());
        assertEquals("amanibosco", conversations.get(0).getRef());
        assertEquals("Bonjour", conversations.get(0).getMessage());
        assertEquals(3, conversations.get(0).getId());
        assertEquals("amanichantal", conversations.get(1).getRef());
        // The photo listed is the one on that latest row, "amani.png", not the sender's from the
        // older row.
        assertEquals("amani.png", conversations.get(0).getPhoto());
        assertNull(conversations.get(1).getPhoto());

        ArrayList<Messenger> conversation = store.getConversation("amanibosco");
        // The conversation is newest first, so index 1 is the older "Salut".
        assertEquals(2, conversation.size());
        assertEquals("Bonjour", conversation.get(0).getMessage());
        assertEquals("Salut", conversation.get(1).getMessage());
        assertNull(conversation.get(0).getPhoto());
        assertEquals(0, conversation.get(0).getRead());

        // True means rows changed. Only rows of the given ref are marked read, and an unknown ref
        // gives false.
        assertTrue(store.updateRead("amanibosco"));
        assertEquals(1, store.getConversation("amanibosco").get(1).getRead());
        assertEquals(0, store.getConversation("amanichantal").get(0).getRead());
        assertFalse(store.updateRead("personne"));

        assertTrue(store.deleteCoversation("amanibosco"));
        // The second delete finds no rows left, so it reports false. deleteAll behaves the same
        // way.
        assertFalse(store.deleteCoversation("amanibosco"));
        assertEquals(1, store.getMessengers().size());
        assertTrue(store.deleteAll());
        assertFalse(store.deleteAll());
        assertTrue(store.getMessengers().isEmpty());
    }

    @Test
    public void displayTimeDependsOnTheDay() {
        long today = now;
        long yesterday = now - DataBaseManager.JOUR;
        long older = now - 10 * DataBaseManager.JOUR;
        insert("bosco", "amani", "aujourd'hui", today, "a");
        insert("bosco", "amani", "hier", yesterday, "b");
        insert("bosco", "amani", "avant", older, "c");
        // A date string that is not in the stored pattern is expected to show as empty.
        store.insertMessage("bosco", "amani", "sans date", "17/12/2026", 0, "d", null);

        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(time.format(new Date(today)), store.getConversation("a").get(0).getDate());
        // The milliseconds are dropped because the stored string keeps only seconds. The expected
        // text is a relative span at second resolution, then ", " and HH:mm.
        assertEquals(DateUtils.getRelativeTimeSpanString(yesterday / 1000 * 1000, System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS) + ", " + time.format(new Date(yesterday)), store.getConversation("b").get(0).getDate());
        // Older days show the full date and time.
        assertEquals(new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(older)),
                store.getConversation("c").get(0).getDate());
        assertEquals("", store.getConversation("d").get(0).getDate());
    }
}
