/*
 * Checks how Parser turns user and post JSON into User and MediaRyarenga objects: which fields
 * fall back to defaults when absent, that missing links are refused with JSONException, and how a
 * post's created_at becomes either a relative phrase or a formatted date. Each test builds its
 * JSON in memory, so no server is involved. The clock is synced before each test because the
 * relative time is measured against the app's clock, while post() reads the JDK clock.
 */
package bdi.ryarenga.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bdi.ryarenga.TestSupport;
import bdi.ryarenga.model.MediaRyarenga;
import bdi.ryarenga.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * Holds every link the user parser reads. The distinct one- or two-letter hrefs and the counts
     * 2 and 3 let each assertion tell which key fed which getter.
     */
    private static final String LINKS = "{\"url_follow\":{\"href\":\"f\"},\"url_acceptfollower\":{\"href\":\"a\"},"
            + "\"url_unfollow\":{\"href\":\"u\"},\"url_followers\":{\"href\":\"fs\"},\"url_followings\":{\"href\":\"fg\"},"
            + "\"num_follower\":{\"href\":2},\"num_follower_accepted\":{\"href\":3}}";
    /**
     * Z writes a numeric offset such as +0200, so the text parses back to the same instant
     * whatever the default time zone is.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    @Before
    public void clock() {
        // Without this, Robolectric's clock and System.currentTimeMillis in post() would differ,
        // and the two-hour age would be measured against the wrong now.
        TestSupport.syncClock();
    }

    /**
     * Builds a minimal post created the given number of milliseconds before now. Its only link is
     * url_delete.
     */
    private JSONObject post(long ago) throws JSONException {
        return new JSONObject().put("created_at", format.format(new Date(System.currentTimeMillis() - ago)))
                .put("_links", new JSONObject().put("url_delete", new JSONObject().put("href", "ryarengas/1/delete")));
    }

    @Test
    public void userGetsDefaultsAndNeedsEveryLink() throws JSONException {
        // Only username and _links are given, so every other field is expected to get its default.
        User user = Parser.parseUser(new JSONObject("{\"username\":\"eric\",\"_links\":" + LINKS + "}"));
        assertEquals("default", user.getProfil_photo());
        assertEquals("", user.getDesciption());
        assertEquals("", user.getLastname());
        assertEquals("", user.getJob());
        assertEquals(0, user.getPts());
        assertEquals("u", user.getUrl_unfollowed());
        assertEquals(2, user.getNum_follower());
        assertEquals(3, user.getNum_follow_accepted());
        // An empty _links object, which lacks the required links, must make parseUser throw.
        try {
            Parser.parseUser(new JSONObject("{\"username\":\"eric\",\"_links\":{}}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void postGetsDefaultsRelativeTimeAndDateAfterADay() throws Exception {
        // 2 * 3600 * 1000 = 7,200,000 ms, which is two hours before now.
        MediaRyarenga recent = Parser.parseRyarenga(post(2 * 3600 * 1000));
        assertEquals("2 hours ago", recent.getDate());
        assertEquals("", recent.getInfo());
        assertEquals("0", recent.getNum_view());
        assertEquals("0", recent.getNum_like());
        assertNull(recent.getPhoto());
        assertNull(recent.getUser());
        assertNull(recent.getUrl_ryarenga());
        assertEquals("ryarengas/1/delete", recent.getUrl_delete());
        assertFalse(recent.is_pub());

        long old = System.currentTimeMillis() - 3 * Utils.JOUR;
        JSONObject json = post(3 * Utils.JOUR).put("created_at", format.format(new Date(old)));
        // old / 1000 * 1000 drops the milliseconds that the seconds-only created_at text lost; for
        // example, 1,234,567 becomes 1,234,000.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(old / 1000 * 1000)),
                Parser.parseRyarenga(json).getDate());
    }

    @Test
    public void postWithoutLinksOrDateIsRefused() throws Exception {
        try {
            // In org.json, putting null removes the key, so this post has no _links at all.
            Parser.parseRyarenga(post(0).put("_links", null));
            fail();
        } catch (JSONException expected) {
        }
        try {
            // A created_at that is not a date is expected to fail with ParseException rather than
            // JSONException.
            Parser.parseRyarenga(post(0).put("created_at", "hier"));
            fail();
        } catch (ParseException expected) {
        }
    }
}
