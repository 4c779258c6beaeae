/*
 * Round-trips a MediaRyarenga, with an author User and a quoted parent post, through an Android
 * Parcel and checks that the copy keeps them. The order matters: write, rewind to position 0, read
 * through CREATOR, then recycle. The author is checked field by field, because its text is cut out
 * of the toString comparison.
 */
package bdi.ryarenga.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRyarengaTest {

    @Test
    public void postAndAuthorSurviveAParcel() {
        User author = new User("Irakoze", "Amani", "amani", "amani.png", "Prof", 12, "amani@example.org",
                "users/amani/follow", "users/amani/accept", "users/amani/unfollow", 3, 4, true, false,
                "Enseignante", "users/amani/followers", "users/amani/followings");
        MediaRyarenga post = new MediaRyarenga("il y a 1 heure", "Bonjour #ecole", "ryarengas/1", "ryarengas/1/responses",
                "ryarengas/1/delete", "p1.png", null, null, "v.mp4", null, null, null, "Titre", "Desc", "http://example.org",
                "ryarengas/1/responses", author, "2", "5", "9", true, new MediaRyarenga("hier", "Question ?", null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, "0", "0", "0", false, null, false), true);
        // Parcel.obtain takes a parcel from a pool, so it is recycled once the copy has been read.
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // Without the rewind, reading would start after the written data.
        parcel.setDataPosition(0);
        MediaRyarenga copy = MediaRyarenga.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The author's own text is removed from both strings. This compares every other field of
        // the post, and the author is checked separately below.
        assertEquals(post.toString().replace(author.toString(), ""), copy.toString().replace(copy.getUser().toString(), ""));
        assertTrue(copy.isQuoted());
        assertTrue(copy.is_pub());
        // The parent post comes through nested in the same parcel.
        assertEquals("Question ?", copy.getParent().getInfo());
        User user = copy.getUser();
        assertEquals("Irakoze", user.getLastname());
        assertEquals("Amani", user.getFirstname());
        assertEquals("amani.png", user.getProfil_photo());
        assertEquals("users/amani/unfollow", user.getUrl_unfollowed());
        assertEquals(3, user.getNum_follower());
        assertEquals(4, user.getNum_follow_accepted());
        assertEquals(12, user.getPts());
        assertTrue(user.isTextable());
        assertEquals("Enseignante", user.getJob());
        assertEquals("users/amani/followings", user.getUrl_followings());
    }
}
