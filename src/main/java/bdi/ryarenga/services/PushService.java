/*
 * Handles each queued intent on the IntentService worker thread. It parses the "result" string
 * extra as JSON and, only when the object has a "push" key, reads its "id" and sends a GET to HOST
 * + "pushs/<id>?type=push" through the shared Volley queue. The queue is fetched in onCreate,
 * before any intent is handled. Invalid JSON, or a "push" object without an "id", throws a
 * JSONException that is printed and leaves id null, so no request is sent. The server's reply is
 * ignored.
 */
package bdi.ryarenga.services;

import android.app.IntentService;
import android.content.Intent;

import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PushService extends IntentService {

    /**
     * Both fields are set in onCreate, which runs before onHandleIntent.
     */
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;

    public PushService() {
        super("PushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String id = null;
            String result = intent.getStringExtra("result");
            try {
                JSONObject object = new JSONObject(result);
                // Example: {"push":1,"id":"17"} gives id "17" and a request to pushs/17?type=push.
                // Without "push", nothing is sent even when "id" is present.
                if(object.has("push"))id = object.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (id != null)pushNotification(id);
        }
    }

    private void pushNotification(final String id){
        String urlPush = "pushs/"+id;
        // A null body makes this constructor send a GET. Both listeners are empty, so the outcome
        // is discarded.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Utils.HOST + urlPush+"?type=push", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // add only enqueues. The request runs on Volley's threads after onHandleIntent has
        // returned.
        requestQueue.add(jsonObjectRequest);
    }
}
