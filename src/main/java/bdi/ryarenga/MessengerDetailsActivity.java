/*
 * Shows one conversation from the local message store and sends new messages to the server. load
 * clears the adapter, refills it from DataBaseManager by ref, then marks that conversation read.
 * send posts the message and, on success, only empties the input; the new row appears when a
 * "new-message" broadcast triggers load again. The receiver is registered in onResume and removed
 * in onPause, so onResume also reloads to catch anything stored while the screen was paused.
 */
package bdi.ryarenga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import bdi.ryarenga.adapters.MessengerAdapter;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.database.DataBaseManager;
import bdi.ryarenga.database.MessengerReaderDbHelper;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * One conversation (extras "receiver" and REF) from the local store. Sent messages come back
 * through the push service, which stores them and broadcasts "new-message".
 */
public class MessengerDetailsActivity extends AppCompatActivity {
    private DataBaseManager dataBaseManager;
    private MessengerAdapter adapter;
    private EditText messageEdit;
    private String receiver;
    /**
     * Identifies the conversation in the local store; every load and updateRead uses it.
     */
    private String ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);
        receiver = getIntent().getStringExtra("receiver");
        ref = getIntent().getStringExtra(ProfilActivity.REF);
        setTitle(getString(R.string.at, receiver));
        dataBaseManager = new DataBaseManager(new MessengerReaderDbHelper(this));
        // true puts the adapter in conversation mode, where each row names its sender.
        adapter = new MessengerAdapter(this, true);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        messageEdit = findViewById(R.id.message_text);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before load so a broadcast arriving right after this resume still triggers a
        // reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, new IntentFilter("new-message"));
        load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume, or the receiver would keep calling load while
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
    }

    /**
     * Clearing first keeps repeated loads from duplicating rows. updateRead runs after the rows
     * are fetched, so the rows just shown carry the read state from before this visit.
     */
    private void load() {
        adapter.clear();
        adapter.addAll(dataBaseManager.getConversation(ref));
        dataBaseManager.updateRead(ref);
    }

    private void send() {
        final String message = messageEdit.getText().toString();
        // Blank or whitespace-only input is ignored; otherwise the text is sent exactly as typed,
        // without trimming.
        if (message.trim().isEmpty()) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Utils.HOST + Utils.SEND_MESSAGES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The input is cleared only on success, so after an error the text stays for
                // another try.
                messageEdit.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields of the POST: sender is the logged-in user and receiver is this
                // conversation's other party.
                Map<String, String> data = new HashMap<>();
                data.put("sender", Utils.user(MessengerDetailsActivity.this));
                data.put("receiver", receiver);
                data.put("message", message);
                return data;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };
}
