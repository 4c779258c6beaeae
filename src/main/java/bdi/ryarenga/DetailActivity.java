/*
 * Shows one post at the top of a list and its responses beneath it, and lets the post's author
 * delete it. onCreate rebuilds the post from intent extras into list, which it shares with the
 * MyCycler adapter. responses then appends the server's replies to that same list and refreshes
 * the adapter. The menu offers delete only when the extra pseudo matches the logged-in user.
 * delete posts to the post's url_delete, announces the removal locally and closes the screen.
 */
package bdi.ryarenga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import bdi.ryarenga.adapters.MyCycler;
import bdi.ryarenga.adapters.Parser;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.model.MediaRyarenga;
import bdi.ryarenga.model.User;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * One post, rebuilt from the extras MyCycler sends, followed by its responses. Its author can
 * delete it.
 */
public class DetailActivity extends AppCompatActivity {
    /**
     * Shared with myCycler: index 0 is always the post built in onCreate, and responses are
     * appended after it. Volley listeners run on the main thread, so they can change this list
     * directly and then notify the adapter.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private MyCycler myCycler;
    /**
     * The post author's name from the extras; onCreateOptionsMenu compares it with the logged-in
     * user to decide whether to inflate the delete menu.
     */
    private String pseudo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent i = getIntent();
        pseudo = i.getStringExtra("pseudo");
        // Only the author's pseudo and profile photo come through the extras; the other User
        // fields are left null or 0.
        User user = new User(null, null, pseudo, i.getStringExtra("profil_photo"), null, 0, null);
        // Extras missing from the intent read as null, so the row is built from whatever the
        // sender put in; is_pub falls back to false when absent.
        list.add(new MediaRyarenga(i.getStringExtra("date"), i.getStringExtra("info"), i.getStringExtra("url_ryarengas"),
                i.getStringExtra("url_responses"), i.getStringExtra("url_delete"), i.getStringExtra("photo"),
                i.getStringExtra("photo2"), i.getStringExtra("audio"), i.getStringExtra("video"),
                i.getStringExtra("photo_meta"), i.getStringExtra("audio_meta"), i.getStringExtra("video_meta"),
                i.getStringExtra("titre_meta"), i.getStringExtra("desc_meta"), i.getStringExtra("url_meta"),
                i.getStringExtra("url_comments"), user, i.getStringExtra("num_comment"), i.getStringExtra("num_like"),
                i.getStringExtra("num_view"), false, null, i.getBooleanExtra("is_pub", false)));
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myCycler = new MyCycler(this, list);
        recyclerView.setAdapter(myCycler);
        // Without a responses path no request is made and the list holds only the post.
        if (i.getStringExtra("url_responses") != null) {
            responses(i.getStringExtra("url_responses"));
        }
    }

    /**
     * GETs the JSON array at Utils.HOST plus the given path and appends the parsed posts after the
     * post, so the post stays at position 0.
     */
    private void responses(String url_responses) {
        JsonArrayRequest request = new JsonArrayRequest(Utils.HOST + url_responses, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                list.addAll(Parser.parseRyarengas(response));
                myCycler.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            // On failure nothing is added and the list keeps only the post.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the author is offered the delete action.
        if (pseudo != null && pseudo.equalsIgnoreCase(Utils.user(this))) {
            getMenuInflater().inflate(R.menu.menu_detail, menu);
        }
        // Returning true lets the menu show; for a non-author it is simply empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            delete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Once the server has deleted the post, DELETED (with the row's POSITION) makes HomeFragment
     * reload its feed.
     */
    private void delete() {
        // POST to Utils.HOST plus the post's url_delete, with the logged-in username as the only
        // form field.
        StringRequest request = new StringRequest(Request.Method.POST, Utils.HOST + getIntent().getStringExtra("url_delete"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // POSITION is the row index the caller passed; if it was never set, -1 is
                        // sent.
                        Intent deleted = new Intent("DELETED").putExtra("POSITION", getIntent().getIntExtra("POSITION", -1));
                        LocalBroadcastManager.getInstance(DetailActivity.this).sendBroadcast(deleted);
                        // finish runs only on success; on error the screen stays open with the
                        // post still shown.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded body of the POST.
                Map<String, String> data = new HashMap<>();
                data.put("username", Utils.user(DetailActivity.this));
                return data;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}
