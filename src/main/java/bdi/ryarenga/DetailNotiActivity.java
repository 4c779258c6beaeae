/*
 * Shows the post a notification refers to. The list starts empty and is shown through MyCycler. A
 * single JSON object fetched from Utils.HOST plus the RESPONSE_NEW extra is parsed into one post
 * and added once the response arrives.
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The post a notification points at: RESPONSE_NEW is its path under Utils.HOST.
 */
public class DetailNotiActivity extends AppCompatActivity {
    private ArrayList<Object> list = new ArrayList<>();
    private MyCycler myCycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myCycler = new MyCycler(this, list);
        recyclerView.setAdapter(myCycler);
        // A null request body makes JsonObjectRequest a GET.
        JsonObjectRequest request = new JsonObjectRequest(Utils.HOST + getIntent().getStringExtra("RESPONSE_NEW"), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If parsing throws, the exception is only printed and the list stays
                        // empty.
                        try {
                            list.add(Parser.parseRyarenga(response));
                            myCycler.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}
