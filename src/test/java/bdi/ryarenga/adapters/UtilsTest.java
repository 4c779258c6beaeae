/*
 * Exercises the static helpers in Utils: word spans for # and @, prohibited-word detection,
 * millisecond durations, bitmap sample sizes, fetching a bitmap over HTTP, and network state. Most
 * tests are plain calls. The bitmap test starts a local Backend with the sample data and stops it
 * in finally, so a failed assertion does not leave the server running.
 */
package bdi.ryarenga.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import bdi.ryarenga.TestSupport;

import backend.Backend;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void spansCoverEachPrefixedWord() {
        ArrayList<int[]> tags = Utils.getSpans("Salut #marche et #cafe_bio! @bosco", '#');
        assertEquals(2, tags.size());
        // Spans are {start, end} with an exclusive end. "#marche" starts at 6 and its 7 characters
        // end at 13.
        assertArrayEquals(new int[]{6, 13}, tags.get(0));
        // "#cafe_bio" runs from 17 to 26: the underscore stays in the word and "!" ends it.
        assertArrayEquals(new int[]{17, 26}, tags.get(1));
        assertEquals(1, Utils.getSpans("Salut #marche et #cafe_bio! @bosco", '@').size());
        assertTrue(Utils.getSpans("rien ici", '#').isEmpty());
    }

    @Test
    public void prohibitedWordsAreFound() {
        assertTrue(Utils.stringContainsProhibited("quel connard"));
        assertTrue(Utils.stringContainsProhibited("fuck"));
        assertFalse(Utils.stringContainsProhibited("Bonjour à tous"));
    }

    @Test
    public void durationAndEmptiness() {
        assertEquals("1:05", Utils.duree("65000"));
        // 42,999 ms shows as 0:42, so partial seconds are cut off, not rounded.
        assertEquals("0:42", Utils.duree("42999"));
        // 3,725,000 ms is 1 h 2 min 5 s, and the hours field appears only when it is non-zero.
        assertEquals("1:02:05", Utils.duree("3725000"));
        assertTrue(Utils.isEmpty(""));
        // Only the empty string counts as empty, not a blank one.
        assertFalse(Utils.isEmpty(" "));
    }

    @Test
    public void sampleSizeIsThePowerOfTwoThatKeepsBothHalvesLarger() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Expected 4: the halves are 2000x1500, and after dividing them by 2 they are 1000x750,
        // still at least 500, so the size doubles again to 4; at 4 they are 500x375 and stop.
        assertEquals(4, Utils.calculateInSampleSize(options, 500, 500));
        // At 1, half of 3000 is 1500, which is already below 3000, so the size stays 1.
        assertEquals(1, Utils.calculateInSampleSize(options, 4000, 3000));
        assertEquals(2, Utils.calculateInSampleSize(options, 1000, 1000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapFromUrlIsNullWhenNotServed() throws Exception {
        Backend backend = TestSupport.startBackend(true);
        try {
            assertNotNull(Utils.getBitmapFromURL(backend.hostMedia() + "photos/marche.png"));
            // The server answers 404 for a media name it does not hold, and that is expected to
            // give null.
            assertNull(Utils.getBitmapFromURL(backend.hostMedia() + "photos/absente.png"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void connectedOnlyWithAnActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with an active network. Setting it to null leaves none.
        assertTrue(Utils.isConnected(connectivity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Utils.isConnected(connectivity));
    }
}
