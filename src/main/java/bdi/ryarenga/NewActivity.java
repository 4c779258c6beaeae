/*
 * Composes and submits a new post. send checks the text locally and then posts it with the
 * username. On success it broadcasts "new-post", starts PushService with the server's reply, and
 * finishes. Any local check that fails marks the input with an error and sends nothing.
 */
package bdi.ryarenga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.services.PushService;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a new post. Once the server has it, the feed reloads through "new-post" and PushService
 * asks the server to push it.
 */
public class NewActivity extends AppCompatActivity {
    private EditText infoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        infoEdit = findViewById(R.id.new_info);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        final String info = infoEdit.getText().toString();
        // Whitespace-only text counts as empty; text that passes is sent untrimmed.
        if (info.trim().isEmpty()) {
            infoEdit.setError(getString(R.string.empty_post));
            return;
        }
        // Utils.stringContainsProhibited is checked only after the empty check, so an empty post
        // always gets the empty_post message.
        if (Utils.stringContainsProhibited(info)) {
            infoEdit.setError(getString(R.string.prohibited));
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Utils.HOST + Utils.NEW_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The broadcast goes out before finish so listeners still registered, such as the
                // feed, can reload.
                LocalBroadcastManager.getInstance(NewActivity.this).sendBroadcast(new Intent("new-post"));
                // The server's raw response body is handed to PushService under "result".
                startService(new Intent(NewActivity.this, PushService.class).putExtra("result", response));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                // Form fields of the POST: the logged-in username and the post text.
                data.put("username", Utils.user(NewActivity.this));
                data.put("info", info);
                return data;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}
