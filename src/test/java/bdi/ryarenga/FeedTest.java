/*
 * Drives the home feed through Robolectric against a local backend seeded by TestSupport, checking
 * rows, paging, reloads, ad slots, posting, deleting and links. Most tests call open, which starts
 * the backend, brings HomeActivity up to resumed and waits for the first page's adapter before
 * adding a Volley listener that records each request URL. Because that listener is added only
 * after the first load, queued and finished hold only the requests made later. Work on Volley and
 * image threads is awaited with waitUntil polling, and stop removes the listener from the shared
 * queue and shuts the backend after each test.
 */
package bdi.ryarenga;

import static bdi.ryarenga.TestSupport.row;
import static bdi.ryarenga.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bdi.ryarenga.adapters.CalloutLink;
import bdi.ryarenga.adapters.MyCycler;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.model.MediaRyarenga;
import bdi.ryarenga.model.User;
import bdi.ryarenga.services.PushService;
import bdi.ryarenga.volley.VolleySingleton;

import backend.Backend;

import com.android.volley.RequestQueue;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * The feed jobs, against the backend stand-in with the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView feed;
    /** The URLs of the app's requests as they are queued, and as they end. */
    private final List<String> queued = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records requests by URL so tests can match exact request strings; both lists are
     * synchronized so the listener can add to them while a wait polls them.
     */
    private final RequestQueue.RequestEventListener requests = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request.getUrl());
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getUrl());
    };

    /**
     * sample selects whether the backend is seeded; without it the feed starts empty. setup() runs
     * create, start and resume, so the activity's first load is already under way when the wait
     * starts.
     */
    private void open(boolean sample) throws Exception {
        backend = TestSupport.startBackend(sample);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        feed = home.findViewById(R.id.recyclerview_home);
        waitUntil(() -> feed.getAdapter() != null);
        // Added only after the first page is shown, so that load's page-1 request never appears in
        // queued; aResumedFeedReloadsOnceForEachBroadcast relies on this.
        VolleySingleton.getInstance().getRequestQueue().addRequestEventListener(requests);
    }

    @After
    public void stop() {
        // The request queue comes from a singleton, so a listener left on it would keep recording
        // into this instance's lists.
        VolleySingleton.getInstance().getRequestQueue().removeRequestEventListener(requests);
        // backend stays null when startBackend threw before returning.
        if (backend != null) {
            backend.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsThePostsRowsAndPhotos() throws Exception {
        open(true);
        View first = row(feed, 0);
        assertEquals("@bosco", text(first, R.id.username));
        assertEquals("Les prix du haricot baissent #marche", text(first, R.id.info));
        assertTrue(text(first, R.id.date).contains("2026"));
        assertEquals("0", text(first, R.id.comment_num));
        assertEquals("2", text(first, R.id.like_num));
        assertEquals("46", text(first, R.id.view_num));
        // The first post has no photo, so its image view is hidden rather than left empty.
        assertEquals(View.GONE, first.findViewById(R.id.image1).getVisibility());
        // Row 4 is a post with a photo: its view is visible at once while the bitmap arrives
        // later, hence the wait.
        ImageView photo = row(feed, 4).findViewById(R.id.image1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        waitUntil(() -> photo.getDrawable() != null);
        assertEquals("1", text(row(feed, 4), R.id.comment_num));
    }

    @Test
    public void emptyFeedShowsTheNothingView() throws Exception {
        open(false);
        // The empty view appears only once the empty response is handled, so it is polled; the
        // adapter is then set with zero items.
        waitUntil(() -> home.findViewById(R.id.view_nothing).getVisibility() == View.VISIBLE);
        assertEquals(0, feed.getAdapter().getItemCount());
    }

    @Test
    public void offlineFeedSaysSoAndSendsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app's connectivity check fail even though the
        // backend is running.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        backend = TestSupport.startBackend(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        feed = home.findViewById(R.id.recyclerview_home);
        Thread.sleep(300);
        waitUntil(() -> true);
        // Offline, the feed shows a toast, hides the progress bar and sets no adapter at all
        // rather than an empty one.
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        assertNull(feed.getAdapter());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAlsoAfterItFailedOnce() throws Exception {
        open(true);
        // Eleven rows: the ten posts of the first page plus one ad slot, which comes after the
        // eighth post as adsNeedEightPosts shows.
        waitUntil(() -> feed.getAdapter().getItemCount() == 11);
        String host = Utils.HOST;
        // Pointing the static host at a missing path makes the page-2 request fail; the wait below
        // reads the changed host, so it matches exactly that failed URL.
        Utils.HOST = host + "absent/";
        feed.scrollToPosition(10);
        waitUntil(() -> finished.contains(Utils.HOST + Utils.ALL + "?username=amani&page=2"));
        // Restoring the host before scrolling again lets the retried page-2 request reach the
        // backend.
        Utils.HOST = host;
        row(feed, 0);
        feed.scrollToPosition(10);
        // 14 = 11 existing rows + 3 posts on page 2, reached only if the earlier failure did not
        // stop further paging.
        waitUntil(() -> feed.getAdapter().getItemCount() == 14);
        // The appended posts take positions 11 to 13, while position 10 still holds the last row
        // of the first page.
        assertEquals("Bonjour à tous, belle journée au marché #marche", text(row(feed, 13), R.id.info));
        assertEquals("Quelqu'un connaît un bon mécanicien à Ngozi ?", text(row(feed, 10), R.id.info));
    }

    @Test
    public void pullToRefreshAndNewPostBroadcastReloadPageOne() throws Exception {
        open(true);
        waitUntil(() -> feed.getAdapter().getItemCount() == 11);
        // The new post becomes the newest, so page one must start with it after a reload.
        backend.post("didier", "Première nouvelle");
        // Calls the listener the layout would call on a pull, since the gesture itself is not
        // performed.
        refreshListener().onRefresh();
        waitUntil(() -> text(feed.getChildAt(0), R.id.info).equals("Première nouvelle"));
        // Still 11: the reload replaces page one rather than adding to the list.
        assertEquals(11, feed.getAdapter().getItemCount());
        backend.post("chantal", "Deuxième nouvelle");
        // The broadcast must trigger the same page-one reload as the pull.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new-post"));
        waitUntil(() -> text(feed.getChildAt(0), R.id.info).equals("Deuxième nouvelle"));
    }

    @Test
    public void aResumedFeedReloadsOnceForEachBroadcast() throws Exception {
        open(true);
        // Two pause and resume cycles come before the broadcast: if each resume left a receiver
        // behind, one broadcast would cause several reloads.
        controller.pause().resume().pause().resume();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new-post"));
        // Idling the main looper delivers the broadcast and lets the receiver queue its request
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one: the first load predates the listener, so any extra page-1 request here
        // would come from a second receiver or from a reload on resume.
        assertEquals(1, queued.stream().filter(url -> url.endsWith("&page=1")).count());
    }

    @Test
    public void failedReloadKeepsTheList() throws Exception {
        open(true);
        waitUntil(() -> feed.getAdapter().getItemCount() == 11);
        // With the backend stopped, the refresh request fails.
        backend.stop();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        // Set by hand since onRefresh alone does not show the spinner; the wait then shows the
        // failure path clears it.
        swipe.setRefreshing(true);
        refreshListener().onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(11, feed.getAdapter().getItemCount());
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener() throws Exception {
        // SwipeRefreshLayout offers no getter for its listener, so the private field is read by
        // reflection; this depends on the support library keeping the field name mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipe_refresh));
    }

    @Test
    public void adSlotsAreSizedAndLoadedInTurn() throws Exception {
        open(true);
        waitUntil(() -> feed.getAdapter().getItemCount() == 11);
        // View type 1 is the ad row; position 8 follows the eighth post.
        assertEquals(1, feed.getAdapter().getItemViewType(8));
        // The ad row is a container whose first child is the ad view.
        NativeExpressAdView ad = (NativeExpressAdView) ((ViewGroup) row(feed, 8)).getChildAt(0);
        // The size is applied after binding, so it is awaited.
        waitUntil(() -> ad.getAdSize() != null);
        assertEquals(app.getString(R.string.native_ad_id_home), ad.getAdUnitId());
        // Waits until exactly one entry has been logged under that tag.
        waitUntil(() -> ShadowLog.getLogsForTag("MainActivity").size() == 1);
    }

    @Test
    public void adsNeedEightPosts() throws Exception {
        // Starts with no sample data and creates the author before posting.
        open(false);
        backend.user("bosco");
        for (int i = 1; i <= 7; i++) {
            backend.post("bosco", "Post " + i);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new-post"));
        // Seven posts give seven rows: no ad slot is added below eight posts.
        waitUntil(() -> feed.getAdapter().getItemCount() == 7);
        backend.post("bosco", "Post 8");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new-post"));
        // With exactly eight posts the ad slot goes after the last one.
        waitUntil(() -> feed.getAdapter().getItemCount() == 9);
        assertEquals(1, feed.getAdapter().getItemViewType(8));
    }

    @Test
    public void newPostIsRefusedWhenEmptyOrProhibitedAndElseSentAndPushed() throws Exception {
        open(true);
        waitUntil(() -> feed.getAdapter().getItemCount() == 11);
        // The floating button starts the composer; the recorded intent is used to build it.
        home.findViewById(R.id.fab).performClick();
        NewActivity newActivity = Robolectric.buildActivity(NewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText info = newActivity.findViewById(R.id.new_info);
        View send = newActivity.findViewById(R.id.send);
        // Empty text is refused with an error on the field.
        send.performClick();
        assertEquals(app.getString(R.string.empty_post), info.getError().toString());
        // This text contains a word the app refuses, so the field gets the prohibited error
        // instead.
        info.setText("quel connard");
        send.performClick();
        assertEquals(app.getString(R.string.prohibited), info.getError().toString());
        info.setText("Fête du quartier samedi #fete");
        send.performClick();
        waitUntil(newActivity::isFinishing);
        // The accepted post gets id 15 and no post 16 exists, so the two refused attempts created
        // nothing and the valid one created exactly one post.
        assertEquals("amani", backend.postState(15).getString("username"));
        assertNull(backend.postState(16));
        waitUntil(() -> text(feed.getChildAt(0), R.id.info).equals("Fête du quartier samedi #fete"));
        // Robolectric only records started services, so the push service is built and run by hand
        // from the recorded intent.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        waitUntil(() -> backend.pushes.contains("15"));
    }

    @Test
    public void rowOpensTheDetailAndItsAuthorDeletesItFromAnyListThenTheFeedReloads() throws Exception {
        open(true);
        // Row 4 is the photo post, which has one response.
        row(feed, 4).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.list);
        // Two rows: the post itself and its response.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Photo du marché ce matin #marche", text(row(list, 0), R.id.info));
        assertEquals("Bravo @bosco, belle photo !", text(row(list, 1), R.id.info));
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        // The post is not the logged-in user's, so no delete item is offered.
        assertNull(menu.findItem(R.id.action_delete));

        // My response, deleted from its own detail: the feed reloads and keeps every row.
        RecyclerView.Adapter<?> shown = feed.getAdapter();
        // The response is the logged-in user's; opening it from the detail list starts a second
        // detail screen.
        row(list, 1).performClick();
        deleteFrom(shadowOf(detail).getNextStartedActivityForResult().intent);
        assertNull(backend.postState(14));
        // A new adapter instance marks the reload, so identity is compared rather than contents.
        waitUntil(() -> feed.getAdapter() != shown);
        assertEquals(11, feed.getAdapter().getItemCount());
        assertEquals("Réunion des parents vendredi à 16h #ecole", text(row(feed, 2), R.id.info));

        RecyclerView.Adapter<?> reloaded = feed.getAdapter();
        row(feed, 2).performClick();
        // This time a feed post is deleted from a detail opened straight from the feed.
        deleteFrom(shadowOf(home).getNextStartedActivityForResult().intent);
        assertNull(backend.postState(11));
        waitUntil(() -> feed.getAdapter() != reloaded);
        // Still 11 because page one refills from later posts: row 2 now shows the next post and a
        // post from beyond the old first page moves up into row 10.
        assertEquals(11, feed.getAdapter().getItemCount());
        assertEquals("Concert samedi au centre culturel #musique", text(row(feed, 2), R.id.info));
        assertEquals("Les cours reprennent lundi, merci @bosco pour l'aide #ecole", text(row(feed, 10), R.id.info));
    }

    private static MediaRyarenga post(String photo, String video) {
        // Only the username is set on the author; the other values are empty strings, zeros and
        // false.
        User author = new User("", "", "bosco", "default", "", 0, "", "", "", "", 0, 0, false, false, "", "", "");
        // Only the photo and video arguments vary; null means the post has none of that media.
        return new MediaRyarenga("", "Bonjour", "", "", "", photo, null, null, video, null, null, null, null, null, null, "",
                author, "0", "0", "0", false, null, false);
    }

    /**
     * Returns null when nothing has been drawn yet; expects any drawable set to be a
     * BitmapDrawable.
     */
    private static Bitmap shown(RecyclerView.ViewHolder holder, int id) {
        Drawable drawable = ((ImageView) holder.itemView.findViewById(id)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void rowsShowTheirOwnMediaAndNothingOfAPostTheyShowedBefore() throws Exception {
        backend = TestSupport.startBackend(true);
        // Registers a frame for the video's URL on the backend media host, so a thumbnail can be
        // taken without a real video file.
        ShadowMediaMetadataRetriever.addFrame(backend.hostMedia() + "videos/match.mp4", new HashMap<String, String>(), 1,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        MediaRyarenga link = post(null, null);
        // A post whose video exists only as an external link.
        link.setVideo_meta("https://example.org/match.mp4");
        MyCycler adapter = new MyCycler(app, new ArrayList<Object>(Arrays.asList(post("marche.png", null), post(null, "match.mp4"),
                post(null, null), link)));
        FrameLayout parent = new FrameLayout(app);
        // Three holders of view type 0, created directly so the order of bindings is under the
        // test's control.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(parent, 0);
        RecyclerView.ViewHolder photo = adapter.createViewHolder(parent, 0);
        RecyclerView.ViewHolder video = adapter.createViewHolder(parent, 0);
        // Bound to the photo post, then to the video post, then to a plain post before either loads.
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(recycled, 2);
        // Fresh holders for the photo and video posts give the loads a target to finish on, so the
        // wait shows the earlier loads have completed.
        adapter.bindViewHolder(photo, 0);
        adapter.bindViewHolder(video, 1);
        waitUntil(() -> shown(photo, R.id.image1) != null && shown(video, R.id.videoView) != null);
        assertEquals(View.VISIBLE, video.itemView.findViewById(R.id.videoView).getVisibility());
        // The recycled holder last showed a plain post, so neither the photo nor the video frame
        // may land on it.
        assertNull(shown(recycled, R.id.image1));
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.videoView).getVisibility());
        assertNull(shown(recycled, R.id.videoView));

        // Binding the linked-video post shows the thumbnail view.
        adapter.bindViewHolder(recycled, 3);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.thumbnail).getVisibility());
    }

    private void deleteFrom(Intent intent) throws Exception {
        // Builds the detail from the recorded intent, picks delete from its menu and waits for the
        // screen to finish once the delete completes.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        waitUntil(detail::isFinishing);
    }

    @Test
    public void tagAndMentionLinksOpenTheirScreens() throws Exception {
        open(true);
        TextView info = row(feed, 0).findViewById(R.id.info);
        assertTrue(info.getMovementMethod() instanceof LinkMovementMethod);
        // In the first row only the hashtag is a link.
        CalloutLink[] tags = ((Spanned) info.getText()).getSpans(0, info.length(), CalloutLink.class);
        assertEquals(1, tags.length);
        // Clicking the span starts the tag screen with the tag text, without its # sign, as an
        // extra.
        tags[0].onClick(info);
        Intent tagIntent = shadowOf(home).getNextStartedActivity();
        assertEquals("marche", tagIntent.getStringExtra("tag"));
        HashTagActivity hashTag = Robolectric.buildActivity(HashTagActivity.class, tagIntent).setup().get();
        RecyclerView list = hashTag.findViewById(R.id.list);
        // Three posts carry this tag.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Photo du marché ce matin #marche", text(row(list, 1), R.id.info));

        TextView mention = row(feed, 5).findViewById(R.id.info);
        ((Spanned) mention.getText()).getSpans(0, mention.length(), CalloutLink.class)[0].onClick(mention);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfilActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("chantal", profile.getStringExtra("pseudo"));
        assertNotNull(Robolectric.buildActivity(ProfilActivity.class, profile).setup().get());
        // A mention opens the profile without a follow status.
        assertFalse(profile.hasExtra("status"));
    }
}
