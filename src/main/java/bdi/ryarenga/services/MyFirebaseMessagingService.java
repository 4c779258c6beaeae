/*
 * Handles incoming data messages when Utils.isNotifiable allows and routes them on the "type"
 * field into three paths. A publication gets a notification. A follow gets one only for a
 * logged-in user. A chat message is stored in the local message database and announced with a
 * local "new-message" broadcast, and it is notified only when the current user is the recipient
 * and not the sender. Each notification reads its title, ticker, text and profile image name from
 * the data map and opens its activity through a TaskStackBuilder, so Back leads to the declared
 * parent. Notification IDs decide replacement: follows share one fixed ID, publications use the
 * message id, and chat messages use the database row id.
 */
package bdi.ryarenga.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import bdi.ryarenga.DetailNotiActivity;
import bdi.ryarenga.MessengerDetailsActivity;
import bdi.ryarenga.ProfilActivity;
import bdi.ryarenga.R;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.database.DataBaseManager;
import bdi.ryarenga.database.MessengerReaderDbHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 0;
    public static final String PSEUDO = "pseudo";
    public static final String RYARENGA = "ryarenga";
    public static final String TYPE = "type";
    public static final String FOLLOW = "follow";
    static final String TICKER = "tickerText";
    static final String MESSAGE_DATE_CREATION = "dateCreation";
    static final String MESSAGE_ID = "id";
    static final String MESSAGE_TITRE = "title";
    static final String MESSAGE_TEXTE = "message";
    public static final String LARGE_ICON = "largeIcon";
    public static final String BIG_PHOTO = "bigPhoto";
    /**
     * Reassigned by each send method just before it posts a notification; no value is carried
     * between calls.
     */
    private NotificationManager mNotificationManager;
    public static final String MESSENGER = "messenger";
    public static final String SENDER = "sender";
    public static final String DESTI = "desti";
    /**
     * Fixed ID used for follow notifications, so a new follow replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_PUB = 1;
    public static final int NOTIFICATION_MESSENGER = 2;
    public static final String PUB = "publication";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // When Utils.isNotifiable is false, every type is dropped, including the database insert
        // for chat messages.
        if (Utils.isNotifiable(this.getApplicationContext())) {
            Map<String, String> data = remoteMessage.getData();

            // Type matching ignores case. A type that matches none of the three values is dropped
            // silently.
            if (data.get(TYPE).equalsIgnoreCase(RYARENGA))
                sendMessageNotification(data);
            else if (data.get(TYPE).equalsIgnoreCase(FOLLOW)) {
                if (Utils.getSession(getApplicationContext()).isLogged())
                    sendNotificationFollow(data);
            } else if (data.get(TYPE).equalsIgnoreCase(MESSENGER)) {
                MessengerReaderDbHelper messengerReaderDbHelper = new MessengerReaderDbHelper(getApplicationContext());
                DataBaseManager dbm = new DataBaseManager(messengerReaderDbHelper);
                // For current user "ana" receiving from "bo", the ref built next is "anabo". An
                // echo of ana's own message, with sender "ana" and desti "bo", also gives "anabo",
                // so both directions share one conversation.
                Intent intent = new Intent("new-message");
                // Conversation reference: current user followed by the other participant
                String ref = Utils.user(this.getApplicationContext()) + (data.get(SENDER).equals(Utils.user(this.getApplicationContext())) ? data.get(DESTI) : data.get(SENDER));
                // The timestamp is taken on receipt as dd-MM-yyyy HH:mm:ss in the device locale,
                // not from the payload. The returned row id later serves as this message's
                // notification ID and request code.
                long id = dbm.insertMessage(data.get(SENDER), data.get(DESTI), data.get(MESSAGE_TEXTE), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()), 0, ref, data.get(LARGE_ICON));
                // The broadcast follows the insert, so listeners that reload from the database see
                // the new row. It is sent even when no notification follows.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // Only a message addressed to the current user from someone else is notified. The
                // user's own messages, including self-addressed ones, are stored and broadcast
                // silently.
                if (data.get(DESTI).equals(Utils.user(this.getApplicationContext())) && !data.get(SENDER).equals(Utils.user(this.getApplicationContext()))) {
                    sendNotificationMessenger(data, ref, id);
                }
            }
        }
    }

    /**
     * Opens ProfilActivity for the sender's pseudo. NOTIFICATION_ID is the request code and
     * FLAG_UPDATE_CURRENT refreshes its extras, so the single pending intent always points at the
     * latest follower.
     */
    private void sendNotificationFollow(Map<String, String> data) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ProfilActivity.class);
        intent.putExtra(PSEUDO, data.get(SENDER));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ProfilActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        // The large icon URL is HOST_MEDIA + "profil/" + the largeIcon value from the payload.
        mBuilder.setLargeIcon(Utils.getBitmapFromURL(Utils.HOST_MEDIA + "profil/" + data.get(LARGE_ICON)));
        // DEFAULT_ALL takes sound, vibration and lights from system defaults. setOnlyAlertOnce
        // keeps a replacement under the same ID from alerting again.
        mBuilder.setContentTitle(data.get(MESSAGE_TITRE))
                .setTicker(data.get(TICKER))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get(MESSAGE_TEXTE)))
                .setContentText(data.get(MESSAGE_TEXTE))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_PUB, mBuilder.build());
    }

    /**
     * Opens the conversation with the sender and passes ref, so the screen shows the thread the
     * message was stored under.
     */
    private void sendNotificationMessenger(Map<String, String> data, String ref, long id) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MessengerDetailsActivity.class)
                .putExtra("receiver", data.get(SENDER))
                .putExtra("REF", ref);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MessengerDetailsActivity.class);
        stackBuilder.addNextIntent(intent);
        // The row id cast to int gives each message its own request code and notification ID, so
        // messages stack as separate notifications instead of replacing one another.
        PendingIntent contentIntent = stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_UPDATE_CURRENT);
        // High priority with DEFAULT_ALL alerts. Unlike the other paths, there is no
        // setOnlyAlertOnce.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                .setSmallIcon(R.drawable.ic_messenger_icon)
                .setLargeIcon(Utils.getBitmapFromURL(Utils.HOST_MEDIA + "profil/" + data.get(LARGE_ICON)))
                .setContentTitle(data.get(MESSAGE_TITRE))
                .setTicker(data.get(TICKER))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get(MESSAGE_TEXTE)))
                .setContentText(data.get(MESSAGE_TEXTE))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify((int) id, mBuilder.build());
    }

    /**
     * For message id 42, DetailNotiActivity receives the relative path "ryarengas/42". The same id
     * serves as request code and notification ID, so a repeated push for 42 updates the existing
     * notification.
     */
    private void sendMessageNotification(Map<String, String> data) {
        String url = "ryarengas/" + data.get(MESSAGE_ID);
        Intent intent = new Intent(this, DetailNotiActivity.class)
                .putExtra("RESPONSE_NEW", url)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DetailNotiActivity.class);
        stackBuilder.addNextIntent(intent);
        // The id must be a decimal integer string, because Integer.valueOf parses it here and
        // again when notifying.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(Integer.valueOf(data.get(MESSAGE_ID)), PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // Both branches set the same color. They differ only in the small icon: ic_notification
        // from Lollipop on, the launcher icon before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mBuilder.setSmallIcon(R.drawable.ic_notification);
        } else {
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        mBuilder.setLargeIcon(Utils.getBitmapFromURL(Utils.HOST_MEDIA + "profil/" + data.get(LARGE_ICON)));
        mBuilder.setContentTitle(data.get(MESSAGE_TITRE));
        mBuilder.setTicker(data.get(TICKER));
        // This style is overwritten by whichever branch below runs.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get(MESSAGE_TEXTE)));

        // A non-empty bigPhoto switches to a picture style loaded from HOST_MEDIA + "photos/" and
        // sets the subtext "Photo". Otherwise the text style is kept.
        if (data.get(BIG_PHOTO) != null && !data.get(BIG_PHOTO).isEmpty()) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(Utils.getBitmapFromURL(Utils.HOST_MEDIA + "photos/" + data.get(BIG_PHOTO))));
            mBuilder.setSubText("Photo");
        } else
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get(MESSAGE_TEXTE)));
        mBuilder.setContentText(data.get(MESSAGE_TEXTE));
        mBuilder.setAutoCancel(true);
        // This path sets sound, maximum priority, vibration and light explicitly instead of using
        // DEFAULT_ALL.
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setOnlyAlertOnce(true);
        // Values are in milliseconds: wait 500, vibrate 500, pause 1000, vibrate 500, pause 1000.
        long[] pattern = {500, 500, 1000, 500, 1000};
        mBuilder.setVibrate(pattern);
        // Green light, on for 3000 ms and off for 3000 ms, on devices that have one.
        mBuilder.setLights(Color.GREEN, 3000, 3000);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(Integer.valueOf(data.get(MESSAGE_ID)), mBuilder.build());
    }

    /**
     * Builds a follow notification that opens ProfilActivity for the "pseudo" field rather than
     * the sender. It uses request code 0 and flags 0, so a matching existing pending intent keeps
     * its old extras. It always posts under NOTIFICATION_ID.
     */
    private void sendFollowNotification(Map<String, String> data) {
        Intent followIntent = new Intent(this, ProfilActivity.class).putExtra(PSEUDO, data.get(PSEUDO)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, followIntent, 0);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mBuilder.setSmallIcon(R.drawable.ic_notification);
        } else {
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        mBuilder.setLargeIcon(Utils.getBitmapFromURL(Utils.HOST_MEDIA + "profil/" + data.get(LARGE_ICON)));
        mBuilder.setContentTitle(data.get(MESSAGE_TITRE));
        mBuilder.setTicker(data.get(TICKER));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get(MESSAGE_TEXTE)));

        mBuilder.setContentText(data.get(MESSAGE_TEXTE));
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        long[] pattern = {500, 500, 1000, 500, 1000};
        mBuilder.setVibrate(pattern);
        mBuilder.setLights(Color.GREEN, 3000, 3000);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
