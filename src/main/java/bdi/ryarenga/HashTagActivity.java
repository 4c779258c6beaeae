/*
 * Shows the posts carrying one hashtag. The screen title is set to the tag with a leading #. A
 * JSON array from Utils.HOST plus Utils.TAG_POST, queried with tag, is parsed into posts that fill
 * a list shown through MyCycler.
 */
package bdi.ryarenga;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import bdi.ryarenga.adapters.MyCycler;
import bdi.ryarenga.adapters.Parser;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The posts with the #tag given in the extra "tag" (without its #).
 */
public class HashTagActivity extends AppCompatActivity {
    private ArrayList<Object> list = new ArrayList<>();
    private MyCycler myCycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String tag = getIntent().getStringExtra("tag");
        // The extra holds the tag without its #, so it is added back for the title only; the query
        // below uses the bare tag.
        setTitle("#" + tag);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myCycler = new MyCycler(this, list);
        recyclerView.setAdapter(myCycler);
        // One request per onCreate; each response appends to the list, which starts empty here.
        JsonArrayRequest request = new JsonArrayRequest(Utils.HOST + Utils.TAG_POST + "?tag=" + tag, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                list.addAll(Parser.parseRyarengas(response));
                myCycler.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}
