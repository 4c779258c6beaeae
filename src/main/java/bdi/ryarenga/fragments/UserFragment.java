/*
 * The Membres tab. It fetches a JSON array of users from Utils.USER_TO_FOLLOW for the logged-in
 * user and lists each one through R.string.at. A tap opens ProfilActivity with that user's name
 * and server-given status. Names and statuses are kept in two lists that run parallel to the
 * adapter rows.
 */
package bdi.ryarenga.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bdi.ryarenga.ProfilActivity;
import bdi.ryarenga.R;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Membres tab: the other users, each opening their profile with the follow status the server
 * gives.
 */
public class UserFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * usernames, statuses and the adapter hold one entry per user at the same index, so a clicked
     * position maps directly to both lists.
     */
    private ArrayList<String> usernames = new ArrayList<>();
    private ArrayList<String> statuses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public UserFragment() {
        // Required empty public constructor
    }

    public static UserFragment newInstance(String param1, String param2) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The adapter holds only display strings; the raw username for a click comes from
        // usernames.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = view.findViewById(R.id.list);
        TextView empty = view.findViewById(R.id.empty);
        empty.setText(R.string.no_members);
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EXTRA_NAME carries the bare username and "status" the server's follow status for
                // that user.
                startActivity(new Intent(getActivity(), ProfilActivity.class)
                        .putExtra(ProfilActivity.EXTRA_NAME, usernames.get(position))
                        .putExtra("status", statuses.get(position)));
            }
        });
        // A fresh request runs each time the view is created; the response refills the lists.
        users();
        return view;
    }

    private void users() {
        // The logged-in username goes in the query string.
        JsonArrayRequest request = new JsonArrayRequest(Utils.HOST + Utils.USER_TO_FOLLOW + "?username=" + Utils.user(getActivity()),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // All three are cleared together so they stay aligned when the response
                        // refills them.
                        usernames.clear();
                        statuses.clear();
                        adapter.clear();
                        for (int i = 0; i < response.length(); i++) {
                            // Both fields are read before anything is added, so an entry missing
                            // either is skipped entirely and the three lists keep equal lengths.
                            try {
                                JSONObject user = response.getJSONObject(i);
                                String username = user.getString("username");
                                String status = user.getString("status");
                                usernames.add(username);
                                statuses.add(status);
                                // Adding to the ArrayAdapter notifies the list by itself, so no
                                // separate refresh call is needed.
                                adapter.add(getString(R.string.at, username));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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
