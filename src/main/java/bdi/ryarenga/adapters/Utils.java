/*
 * Collects shared constants and static helpers: the API hosts and endpoint paths, request and
 * media codes, preference file names and keys, and short routines. Those routines check
 * connectivity, compute bitmap sample sizes, load bitmaps and video thumbnails, format durations,
 * find prefixed spans, filter words, and read stored session, push and notification settings. Each
 * preference helper opens a named SharedPreferences file, so readers and writers must use the same
 * PREFS_ constant and key. The URL-loading helpers block the calling thread, while CreateBitMap
 * runs its download inside an AsyncTask.
 */
package bdi.ryarenga.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import bdi.ryarenga.R;
import bdi.ryarenga.model.SessionAuth;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {

    /**
     * The hosts end with a slash and the paths below have none, so a host and a path join by plain
     * string concatenation.
     */
    public static String HOST = "https://app.example/fr/api/";
    public static String HOST_MEDIA = "http://app.example/ryarenga/";
    public static String HOST_KA = "http://news.example/fr/api/";
    public static String ALL = "ryarengas";
    public static String ALL_ADMIN = "ryarenga/admin";
    public static String ALL_KA = "all/ligalas";
    public static String LOGIN_URL = "loginapis";
    public static String REGISTER_URL = "registers";
    public static String NEW_URL = "ryarengas";
    public static String CONTACTS_URL = "loginapi";
    public static String SEND_MESSAGES = "sendmessages";
    public static String NEW = "ryarengas/0";
    public static String NEW_PHOTO="news/ligalas/photos";
    public static String NEW_VIDEO="news/ligalas/videos";
    public static String NEW_AUDIO="news/ligalas/audios";
    public static String PUSH_NOTIFICATION = "notifications/gcm";
    public static String REGISTER_FCM="news/fcms";
    public static String MODIF_USER="usermodifs";
    public static String USER_POST = "userpost";
    public static String TAG_POST = "ryarengasbytag";
    public static String USER_TO_FOLLOW = "usertofollow";
    public static String USER_FOLLOWERS="users";
    public static String USER_FOLLOWINGS="users";


    public static int RESULT_LOAD_IMG = 1;
    public static int RESULT_TAKE_IMG = 2;
    public static int MEDIA_TYPE_IMAGE = 3;
    public static int MEDIA_TYPE_VID = 33;
    public static int MEDIA_TYPE_AUD = 333;
    public static int RESULT_LOAD_VID = 4;
    public static int RESULT_RECORD_VID = 5;
    public static int RESULT_LOAD_AUD = 6;
    public static final String KEY_DATE="creat_at";
    public static final String KEY_LOCATION="location";
    public static final String KEY_INFO="info";
    public static final String KEY_PHOTO="photopath";
    public static final String KEY_VIDEO="videopath";
    public static final String KEY_AUDIO="audiopath";
    public static final String KEY_NUM_COMMENT="numcomment";
    public static final String KEY_GET_COMMENTS = "getcomment";
    public static final String KEY_DATED="created_at";
    public static final String KEY_POST_COMMENT ="postcomment";
    public static String USERS="users";
    public static final String USER_PHTOS = "userphotos";
    public static final String USER="user";
    public static final int CODE_DETAILACTIVITY_TO_DETAIL = 100;
    public static final int CODE_HOMEACTIVITY_TO_DETAIL = 101;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). Parser uses it as the cutoff for
     * relative time labels.
     */
    public static final long JOUR = 24*60*60*1000;
    public static final String PREFS_NAME_LOGIN = "login_preferences";
    public static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";
    /**
     * The FCM preference file holds two keys, REG_ID and PHONE_ID, and getFcm and getPhoneId both
     * read them from it.
     */
    private static final String PREFS_FCM = "fcm_preferences";
    public static final String PHONE_ID = "phpne_id";
    private static final String REG_ID = "regFcmId";

    private static final String PREFS_NOTIF = "notif_preferences";
    private static final String PREFS_VOTED = "voted_link";

    /**
     * Entries are matched as raw, case-sensitive substrings. Leading or trailing spaces in an
     * entry are part of what must match, and '*' is an ordinary character here.
     */
    private static String[] prohibited = {"sweti","nyoko","imboro","nyina ","kunya "," gusoba","yaneye","yasovye","swer","mujeri","mijeri"," mu je ri ","mu je li"," mujeli ","wambwa"," yambwa","bunyo ","inyo ","bwoko bubi","oneranyo","njavyi","dedemba","ragapfa","zobamesa","ruboro","umusundi","rutuba","sundi","gituba","sinahed","sinahead","cinahead","cinahed","cnahe","henared","vyonga","shenzi","kagome","intozo","mavyi","rofa","umusega","agnews","munoho","lofa","madasahugwa","himbiri","tinika","swera","gaswer","abahima","umuhima","wamuhima","gihutu","nywarumogi","kwenda","nkwende","nguswere","kwenze","mavyi","vyindi","mwenze","burundi-24","connard","ikazeiwacu.com","bitch "," pute ","fuck","imbécile","conard","connar","kwikokomora","imbecile","gwarudubi","pfamutima","mburakimazi","umwungu ","mwende","maraya","malaya","amangati","mavyi","amavya","zirantonke","wabwawe","iyombwa","bakomagu","rumogi","encul*","merd","bgb","vgv","wrw","yqy","qrq","hkh","yy","mupuyi","hweyi","sina head", "nyenzi "};

    /**
     * Upload notifications use resource strings for each state, and colorPrimary for both the
     * normal and the error icon. setAutoClearOnSuccess removes the notification once an upload
     * completes.
     */
    public static UploadNotificationConfig getNotificationConfig(Context context){
        final UploadNotificationConfig notificationConfig = new UploadNotificationConfig()
                .setTitle(context.getString(R.string.file_upload))
                .setInProgressMessage(context.getString(R.string.upload_progress))
                .setAutoClearOnSuccess(true)
                .setIconColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setErrorIconColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setErrorMessage(context.getString(R.string.upload_error))
                .setCompletedMessage(context.getString(R.string.upload_complete));
        return notificationConfig;
    }

    public static boolean isConnected(ConnectivityManager connectivityManager) {
        // getActiveNetworkInfo returns null when no network is active, and a network still
        // connecting also counts as connected.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a power-of-two divisor for BitmapFactory decoding, and options must already hold the
     * bounds from a bounds-only decode. For a 4000×3000 image and a request of 500×500, the halves
     * are 2000 and 1500. The loop goes 1→2→4 and stops because 1500/8 = 187 is not above 500, so
     * the result is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // get the original size of the image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half-dimensions larger than the requested ones

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void logE(String tag, String messages){
        Log.e(tag, messages);
    }

    public static String duree(String rawduree){
        // Takes a millisecond count as a decimal string, and non-numeric input throws
        // NumberFormatException. For example, "3725000" gives 3725 s, so h=1, m=2, s=5, which
        // formats as "1:02:05". "65000" gives "1:05".
        long duree = Long.valueOf(rawduree)/1000;
        long h = duree/3600;
        long m = ((duree - h*3600)/60);
        long s = (duree -(h*3600+m*60));
        String si= String.valueOf(s);
        // Seconds are always two digits, while minutes are padded only when an hour part is shown.
        if(s<10)
            si = 0+""+s;
        String duration;
        if(h == 0) {
            duration = m + ":" + si;
        }else{
            duration = h + ":" + (m < 10 ? "0" + m : m) + ":" + si;
        }
        return duration;
    }
    /**
     * regId must not be null. Pairs with getFcm and getPhoneId, which return "" when nothing is
     * stored.
     */
    public static boolean isEmpty(String regId){
        if ((regId.equals("")))
            return true;
        return false;
    }

    public static Bitmap getVidioThumbnail(String filePath) throws IOException {

        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        try {
            mMMR.setDataSource(filePath);

            // getFrameAtTime takes microseconds, so 10,000,000 is the 10-second mark, snapped to
            // the nearest sync frame. The finally block releases the retriever even when
            // setDataSource throws.
            return mMMR.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            mMMR.release();
        }
    }

    public static ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();

        // The prefix char goes into the regex unquoted, and \w+ takes the word after it. For body
        // "hi #foo bar" with prefix '#', the span is [3, 7], with the end exclusive.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * Reads the logged-in username through SessionAuth over the login preference file that
     * getSession also uses.
     */
    public static String user(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME_LOGIN, Context.MODE_PRIVATE);
        SessionAuth sessionAuth = new SessionAuth(sharedPreferences);
        return sessionAuth.getUsername();
    }

    public static SessionAuth getSession(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME_LOGIN, Context.MODE_PRIVATE);
        return new SessionAuth(sharedPreferences);
    }

    public static String getFcm(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FCM, Context.MODE_PRIVATE);
        return sharedPreferences.getString(REG_ID,"");
    }

    public static String getPhoneId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FCM, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PHONE_ID,"");
    }

    public static boolean isNotifiable(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE);
        // Notifications count as enabled until "notif" is explicitly stored as false.
        return sharedPreferences.getBoolean("notif",true);
    }

    public static void setVotedPoll(Context context, String url){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_VOTED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The URL is both key and value, so a stored key marks that poll as voted. apply writes
        // asynchronously.
        editor.putString(url,url);
        editor.apply();
    }

    public static boolean stringContainsProhibited(String inputString)
    {
        boolean contains = false;
        for (String prohibited_word:prohibited) {
            // Stops at the first prohibited entry found, and inputString must not be null.
            if(inputString.contains(prohibited_word)){
                contains=true;
                break;
            }
        }
        return contains;
    }

    public static  Bitmap getBitmapFromURL(String strURL) {
        try
        {
            URL url = new URL(strURL);
            // Opens the connection on the calling thread, which Android rejects on the main
            // thread. decodeStream returns null for data it cannot decode, and an IOException also
            // yields null.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getThumbnailFromUrl(String videoUrl) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // The empty header map selects the remote-URL form of setDataSource. An
            // IllegalArgumentException from a bad source returns null, and the finally block
            // releases the retriever either way.
            mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<String, String>());
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            return null;
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Non-static inner class, so an instance needs an enclosing Utils object. args[0] is the image
     * URL, and any of the caught errors leaves the result null.
     */
    class CreateBitMap extends AsyncTask<String, String, Bitmap> {

        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                URL url=new URL(args[0]);

                HttpGet httpRequest = new HttpGet(url.toURI());
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                // The whole response body is buffered in memory before decoding. The client's
                // connection manager is shut down only after the bitmap has been decoded.
                BufferedHttpEntity b_entity = new BufferedHttpEntity( entity );
                InputStream input = b_entity.getContent();

                bitmap = BitmapFactory.decodeStream(input);
                httpclient.getConnectionManager().shutdown();

            } catch(ClientProtocolException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap img) {

        }
    }

    public class CounterTime extends CountDownTimer{

        public CounterTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hours are whole hours, and minutes and seconds are the remainders after removing
            // them. For example, 3,725,000 ms gives "01:02:05".
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        }
        @Override
        public void onFinish() {
        }
    }
}
