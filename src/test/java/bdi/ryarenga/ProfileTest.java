/*
 * Opens ProfilActivity for other users and for the logged-in user against a seeded backend,
 * checking what the screen shows and what reaches the backend. The profile helper builds the
 * screen from optional pseudo and status extras and waits for the post count text as a sign the
 * profile has loaded; no pseudo means the user's own profile. Edits, photo uploads and follow
 * changes are checked through backend.userState and backend.follows after awaiting their requests.
 * Screens started by buttons are checked through the intents Robolectric records.
 */
package bdi.ryarenga;

import static bdi.ryarenga.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile jobs, against the backend stand-in with the sample data; amani is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSupport.startBackend(true);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private ProfilActivity profile(String pseudo, String status) throws Exception {
        Intent intent = new Intent(app, ProfilActivity.class);
        // Extras are added only when given, so a profile opened without them can be tested.
        if (pseudo != null) {
            intent.putExtra("pseudo", pseudo);
        }
        if (status != null) {
            intent.putExtra("status", status);
        }
        ProfilActivity activity = Robolectric.buildActivity(ProfilActivity.class, intent).setup().get();
        waitUntil(() -> text(activity, R.id.num_posts).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(ProfilActivity activity) {
        // Gives the resource id the follow button's drawable was created from, which tells the add
        // and clear icons apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.addFriend)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsTheUserAndPostsAndUpReturnsOk() throws Exception {
        ProfilActivity activity = profile("bosco", null);
        assertEquals("@bosco", text(activity, R.id.username));
        assertEquals("Bosco Ndayishimiye (Agronome)", text(activity, R.id.name_job));
        assertEquals("Café et bananes", text(activity, R.id.description));
        // Counts come from the profile response with French labels.
        assertEquals("4 publications", text(activity, R.id.num_posts));
        assertEquals("0 abonnés", text(activity, R.id.num_abonnes));
        assertEquals("1 abonnements", text(activity, R.id.num_abonnemets));
        RecyclerView posts = activity.findViewById(R.id.user_posts);
        waitUntil(() -> posts.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, activity.findViewById(R.id.no_details).getVisibility());
        ImageView photo = activity.findViewById(R.id.profildrop);
        // Waits for a drawable 160 pixels wide in the photo view.
        waitUntil(() -> photo.getDrawable().getIntrinsicWidth() == 160);
        // Another user's profile hides the own-profile actions and the photo change.
        assertEquals(View.GONE, activity.findViewById(R.id.actions_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.change_photo_view).getVisibility());

        // The up button finishes the screen with RESULT_OK.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithoutPostsShowsNoDetails() throws Exception {
        // Creates a user with no posts.
        backend.user("eric");
        ProfilActivity activity = profile("eric", null);
        waitUntil(() -> activity.findViewById(R.id.no_details).getVisibility() == View.VISIBLE);
        assertEquals("eric n'a encore rien publié", text(activity, R.id.no_details_text));
    }

    @Test
    public void homeMenuOpensOwnProfileWithoutPseudo() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The profile menu item starts the profile with no pseudo extra, which opens the user's
        // own profile.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_profil));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(null, intent.getStringExtra("pseudo"));
        ProfilActivity activity = Robolectric.buildActivity(ProfilActivity.class, intent).setup().get();
        waitUntil(() -> text(activity, R.id.num_posts).length() > 0);
        assertEquals("@amani", text(activity, R.id.username));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actions_view).getVisibility());
    }

    @Test
    public void ownProfileEditIsValidatedThenSentAndShown() throws Exception {
        ProfilActivity activity = profile(null, null);
        View panel = activity.findViewById(R.id.view_edit_profil);
        TextView edit = activity.findViewById(R.id.edit_profil);
        // The edit link toggles the panel and switches its label to the cancel text.
        edit.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(app.getString(R.string.complete_profil_cancel), edit.getText().toString());
        edit.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        edit.performClick();

        EditText firstname = activity.findViewById(R.id.firstname);
        EditText lastname = activity.findViewById(R.id.lastname);
        EditText email = activity.findViewById(R.id.email);
        EditText job = activity.findViewById(R.id.jobEdit);
        EditText bio = activity.findViewById(R.id.biographie);
        // The form is prefilled from the loaded profile.
        assertEquals("Amani", firstname.getText().toString());
        // Empties every field so the first send has nothing to update.
        for (EditText field : new EditText[]{firstname, lastname, email, job, bio}) {
            field.setText("");
        }
        View send = activity.findViewById(R.id.sendData);
        // With every field empty there is nothing to send, so only a toast appears.
        send.performClick();
        assertEquals(app.getString(R.string.nothing_to_update), ShadowToast.getTextOfLatestToast());
        lastname.setText("K");
        // A one-letter name is too short.
        send.performClick();
        assertEquals(app.getString(R.string.short_field), lastname.getError().toString());
        lastname.setText("Kaneza");
        // An address without @ fails the email check.
        email.setText("amani.example.org");
        send.performClick();
        assertEquals(app.getString(R.string.error_field_required_email), email.getError().toString());
        // None of the refused sends reached the backend; the last name is unchanged.
        assertEquals("Irakoze", backend.userState("amani").getString("last_name"));

        // The bio stays empty, yet the send goes through once the filled fields are valid.
        firstname.setText("Hélène");
        email.setText("aline@example.org");
        job.setText("Sage-femme à Musaga");
        send.performClick();
        // Waits for the name line to change, then checks its first last (job) form.
        waitUntil(() -> text(activity, R.id.name_job).startsWith("H"));
        assertEquals("Hélène Kaneza (Sage-femme à Musaga)", text(activity, R.id.name_job));
        assertEquals("Hélène", firstname.getText().toString());
        assertEquals("aline@example.org", backend.userState("amani").getString("email"));
        assertEquals(app.getString(R.string.success_send), ShadowToast.getTextOfLatestToast());
        // A successful send closes the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Native graphics so the picture is really decoded and cropped.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownPhotoIsPickedCroppedAndUploaded() throws Exception {
        byte[] picture = Files.readAllBytes(Paths.get("stubs/backend/sample-photo.png"));
        Uri document = Uri.parse("content://com.example.documents/document/image%3A7");
        // Serves the picture's bytes for the content URI the picker result will carry.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(picture));
        ProfilActivity activity = profile(null, null);
        ShadowActivity shadow = shadowOf(activity);
        View validate = activity.findViewById(R.id.post_photo);
        // Validating before any picture is chosen only shows a toast.
        validate.performClick();
        assertEquals(app.getString(R.string.choose_file), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.edit_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The picker asks for any content through GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Intent picked = new Intent().setData(document);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Without the storage permission the result leads to a permission request with code 0
        // rather than to the cropper.
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal shows a toast.
        assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivering the same result again, now that permission is granted, goes on to cropping.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // 203 is the request code the cropping library uses for its screen.
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper runs with its defaults and its result is handed back as if it had returned.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // A cropped picture shows the validate button and label and previews the picture.
        assertEquals(View.VISIBLE, validate.getVisibility());
        assertEquals(app.getString(R.string.validate_pic), text(activity, R.id.change_pic));
        assertNotNull(((ImageView) activity.findViewById(R.id.profildrop)).getDrawable());

        validate.performClick();
        // The upload is done once the backend's photo name is no longer default.
        waitUntil(() -> !backend.userState("amani").optString("photo", "default").equals("default"));
        String name = backend.userState("amani").getString("photo");
        // The file served under that name must match the picked bytes exactly.
        try (InputStream served = new URL(backend.hostMedia() + "profil/" + name).openStream()) {
            assertArrayEquals(picture, served.readAllBytes());
        }
        // The label returns to change_pic after the upload.
        assertEquals(app.getString(R.string.change_pic), text(activity, R.id.change_pic));
    }

    @Test
    public void followButtonFollowsThenUnfollows() throws Exception {
        // With status following the button shows the add icon.
        ProfilActivity activity = profile("didier", "following");
        View follow = activity.findViewById(R.id.addFriend);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(R.drawable.ic_person_add_black_24dp, icon(activity));
        follow.performClick();
        // A click follows, and the icon switches to clear once the request returns.
        waitUntil(() -> icon(activity) == R.drawable.ic_clear_black_24dp);
        assertTrue(backend.follows.stream().anyMatch(f -> f[0].equals("amani") && f[1].equals("didier")));
        follow.performClick();
        waitUntil(() -> icon(activity) == R.drawable.ic_person_add_black_24dp);
        // A second click removes the follow.
        assertTrue(backend.follows.stream().noneMatch(f -> f[1].equals("didier")));

        // With status unfollow the button starts on the clear icon and a click unfollows.
        ProfilActivity followed = profile("chantal", "unfollow");
        assertEquals(R.drawable.ic_clear_black_24dp, icon(followed));
        followed.findViewById(R.id.addFriend).performClick();
        waitUntil(() -> icon(followed) == R.drawable.ic_person_add_black_24dp);
        assertTrue(backend.follows.stream().noneMatch(f -> f[1].equals("chantal")));
    }

    @Test
    public void membersTabOpensProfilesAndAFollowerCanBeMessaged() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ListView members = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1))
                .getView().findViewById(R.id.list);
        // Three other members are listed, each name prefixed with @.
        waitUntil(() -> members.getCount() == 3);
        assertEquals("@bosco", members.getItemAtPosition(0));
        // Statuses expected for the three rows in order.
        String[] statuses = {"follower", "unfollow", "following"};
        for (int i = 0; i < 3; i++) {
            members.performItemClick(null, i, i);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(statuses[i], intent.getStringExtra("status"));
            // The pseudo extra is the row's name without the @.
            assertEquals(members.getItemAtPosition(i), "@" + intent.getStringExtra("pseudo"));
        }

        Intent bosco = new Intent(app, ProfilActivity.class).putExtra("pseudo", "bosco").putExtra("status", "follower");
        ProfilActivity activity = Robolectric.buildActivity(ProfilActivity.class, bosco).setup().get();
        View message = activity.findViewById(R.id.send_message);
        // A follower's profile shows the message button.
        assertEquals(View.VISIBLE, message.getVisibility());
        message.performClick();
        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessengerDetailsActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("bosco", conversation.getStringExtra("receiver"));
        // Same conversation key as the messages tab uses.
        assertEquals("amanibosco", conversation.getStringExtra(ProfilActivity.REF));
    }
}
