/*
 * Exercises push handling by calling the Firebase messaging service's onMessageReceived directly
 * with data maps, then checks the shadow notification manager, the local message store and the
 * screens that notification intents open. A session for the logged-in user exists from the start,
 * and a seeded backend serves posts and records sent messages and token registrations. Each test
 * builds a fresh service in start, and stop shuts the backend. Notification intents are read back
 * from their pending intents, and screens are built from them to check where a tap leads.
 */
package bdi.ryarenga;

import static bdi.ryarenga.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.database.DataBaseManager;
import bdi.ryarenga.database.MessengerReaderDbHelper;
import bdi.ryarenga.services.MyFirebaseInstanceIdService;
import bdi.ryarenga.services.MyFirebaseMessagingService;

import backend.Backend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messaging and push jobs; the tests play the push host, amani is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        backend = TestSupport.startBackend(true);
        // Created through Robolectric so the service has a context; messages are then fed to it
        // directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Pairs the arguments as key then value; an odd count reads past the end and throws.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    private void message(String sender, String desti, String text) {
        push("type", "messenger", "sender", sender, "desti", desti, "message", text, "title", sender, "largeIcon", "default");
    }

    private Intent opened(Notification notification) {
        // A pending intent can carry a back stack of intents; the last one is the screen the tap
        // shows.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static TextView field(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void messagesTabListsConversationsAndOpensThem() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.list);
        // With no messages stored yet the empty view shows; waiting for it also ensures the list
        // has loaded.
        waitUntil(() -> list.getEmptyView().getVisibility() == View.VISIBLE);
        message("bosco", "amani", "Salut Amani");
        message("amani", "bosco", "Bonjour Bosco");
        message("chantal", "amani", "On se voit demain ?");
        // Three messages make two rows: the two exchanged with the same user merge into one
        // conversation, whose row shows the later message.
        waitUntil(() -> list.getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The conversation with the newest message comes first.
        assertEquals("@chantal", field(first, R.id.messenger_name).getText().toString());
        assertEquals("On se voit demain ?", field(first, R.id.messenger_text).getText().toString());
        // The date column shows two-digit hours and minutes.
        assertTrue(field(first, R.id.messenger_date).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(Typeface.BOLD, field(first, R.id.messenger_text).getTypeface().getStyle());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("@bosco", field(second, R.id.messenger_name).getText().toString());
        assertEquals("Bonjour Bosco", field(second, R.id.messenger_text).getText().toString());

        // Position 1 opens the second conversation; REF is the conversation key also used by the
        // local store.
        list.performItemClick(null, 1, 1);
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals("bosco", conversation.getStringExtra("receiver"));
        assertEquals("amanibosco", conversation.getStringExtra(ProfilActivity.REF));
    }

    @Test
    public void conversationIsShownMarkedReadReloadedAndSent() throws Exception {
        // Stored before the screen opens, so it is already listed when setup returns.
        message("bosco", "amani", "Salut Amani");
        Intent intent = new Intent(app, MessengerDetailsActivity.class).putExtra("receiver", "bosco").putExtra("REF", "amanibosco");
        MessengerDetailsActivity activity = Robolectric.buildActivity(MessengerDetailsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        DataBaseManager store = new DataBaseManager(new MessengerReaderDbHelper(app));
        // Opening the conversation marks its stored message read.
        assertEquals(1, store.getConversation("amanibosco").get(0).getRead());
        message("amani", "bosco", "Bonjour Bosco");
        // A message arriving while the screen is open reloads its list.
        waitUntil(() -> list.getCount() == 2);

        View send = activity.findViewById(R.id.send);
        EditText text = activity.findViewById(R.id.message_text);
        // A click with empty text sends nothing; only the later message reaches the backend, as
        // the size of one shows.
        send.performClick();
        text.setText("Tu viens au marché ?");
        send.performClick();
        // The field clears once the send completes.
        waitUntil(() -> text.getText().length() == 0);
        assertEquals(1, backend.messages.size());
        assertEquals("amani", backend.messages.get(0).get("sender"));
        assertEquals("bosco", backend.messages.get(0).get("receiver"));
        assertEquals("Tu viens au marché ?", backend.messages.get(0).get("message"));
    }

    @Test
    public void postPushOpensTheNotifiedPost() throws Exception {
        // Two post pushes; each notification's id is the post id, so both are kept side by side.
        push("type", "ryarenga", "id", "9", "title", "bosco", "message", "Photo du marché", "largeIcon", "bosco.png");
        push("type", "ryarenga", "id", "12", "title", "chantal", "message", "Autre post", "largeIcon", "default");
        Notification notification = shadowOf(notifications).getNotification(9);
        assertEquals("bosco", notification.extras.getString(Notification.EXTRA_TITLE));
        // The intent names the post path built from the pushed id.
        assertEquals("ryarengas/12", opened(shadowOf(notifications).getNotification(12)).getStringExtra("RESPONSE_NEW"));
        Intent intent = opened(notification);
        assertEquals("ryarengas/9", intent.getStringExtra("RESPONSE_NEW"));
        DetailNotiActivity activity = Robolectric.buildActivity(DetailNotiActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // DetailNotiActivity loads the post from that path.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Photo du marché ce matin #marche",
                field(TestSupport.row(list, 0), R.id.info).getText().toString());
    }

    @Test
    public void followPushOpensTheProfileOnlyWhileLoggedIn() {
        push("type", "follow", "sender", "didier", "title", "didier", "message", "didier vous suit", "largeIcon", "default");
        // Follow pushes use the fixed NOTIFICATION_PUB id.
        Intent intent = opened(shadowOf(notifications).getNotification(MyFirebaseMessagingService.NOTIFICATION_PUB));
        assertEquals(ProfilActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("didier", intent.getStringExtra("pseudo"));
        notifications.cancelAll();
        // After logout the next follow push posts no notification.
        Utils.getSession(app).logout();
        push("type", "FOLLOW", "sender", "didier", "title", "didier", "message", "didier vous suit", "largeIcon", "default");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void messengerPushNotifiesOnlyWhenAddressedByAnother() {
        // The user's own copy is stored but raises no notification.
        message("amani", "bosco", "Ma copie");
        assertEquals(0, shadowOf(notifications).size());
        message("bosco", "amani", "Pour toi");
        assertEquals(1, shadowOf(notifications).size());
        message("chantal", "amani", "Et pour toi");
        assertEquals(2, shadowOf(notifications).size());
        // The incoming messages take notification ids 2 and 3 in turn here.
        Intent intent = opened(shadowOf(notifications).getNotification(2));
        assertEquals("bosco", intent.getStringExtra("receiver"));
        assertEquals("amanibosco", intent.getStringExtra("REF"));
        assertEquals("amanichantal", opened(shadowOf(notifications).getNotification(3)).getStringExtra("REF"));
        // Two stored: the own copy and the incoming message share one conversation.
        assertEquals(2, new DataBaseManager(new MessengerReaderDbHelper(app)).getConversation("amanibosco").size());
    }

    @Test
    public void pushesAreDroppedWhenNotificationsAreOff() {
        // commit writes at once, so the service sees notifications off on the next push.
        app.getSharedPreferences("notif_preferences", Context.MODE_PRIVATE).edit().putBoolean("notif", false).commit();
        message("bosco", "amani", "Pour toi");
        push("type", "ryarenga", "id", "9", "title", "bosco", "message", "Photo", "largeIcon", "default");
        assertEquals(0, shadowOf(notifications).size());
        // With notifications off, messenger pushes are not stored either.
        assertTrue(new DataBaseManager(new MessengerReaderDbHelper(app)).getMessengers().isEmpty());
    }

    @Test
    public void tokenRefreshStoresAndRegistersTokenAndPhoneId() throws Exception {
        // Fixes the device id so the stored phone id can be compared.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-42");
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Utils.getFcm(app));
        assertEquals("phone-42", Utils.getPhoneId(app));
        // Registration goes over the network, so it is awaited.
        waitUntil(() -> backend.registrations.size() == 1);
        assertEquals(token, backend.registrations.get(0).get("fcmid"));
        assertEquals("phone-42", backend.registrations.get(0).get("phoneid"));
        // The registration carries no key named unknown.
        assertNull(backend.registrations.get(0).get("unknown"));
    }
}
