/*
 * When the messaging token is refreshed, reads the new token and the device's Android ID, saves
 * both to private shared preferences and then posts them to the server's registration endpoint
 * through the shared Volley queue. The local save runs first, so the stored values are updated
 * even if the post fails. Server responses and errors are ignored.
 */
package bdi.ryarenga.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    /**
     * Preference key for the latest token in the PREFS_FCM file; PHONE_ID below is the matching
     * key for the Android ID.
     */
    public static final String REG_ID = "regFcmId";
    public static final String PHONE_ID = "phpne_id";// reference to phone ID
    private static final String PREFS_FCM = "fcm_preferences";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Read the device's Android ID
        String phone_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        //store in preferences in local
        storeRegistrationIdLocal(refreshedToken, phone_id);

        sendRegistrationToServer(refreshedToken, phone_id);
    }

    private void sendRegistrationToServer(final String token, final String phone_id) {
        VolleySingleton volleySingleton = VolleySingleton.getInstance();
        RequestQueue requestQueue = volleySingleton.getRequestQueue();
        // POST to Utils.HOST + Utils.REGISTER_FCM. Both listeners are empty, so success and
        // failure leave no trace and nothing is retried.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.HOST + Utils.REGISTER_FCM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("version", "29");
                data.put("fcmid", token);
                data.put("phoneid", phone_id);
                return data;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void storeRegistrationIdLocal(String regId, String phone_id) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_FCM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        editor.putString(PHONE_ID, phone_id);
        // apply writes to disk in the background and returns at once; reads from the same
        // preferences see the new values immediately.
        editor.apply();
    }
}
