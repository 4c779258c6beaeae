/*
 * The Messages tab. It lists rows from DataBaseManager.getMessengers through a MessengerAdapter in
 * list mode. A tap opens MessengerDetailsActivity for that conversation. The list reloads on every
 * resume and on each "new-message" broadcast while resumed.
 */
package bdi.ryarenga.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import bdi.ryarenga.MessengerDetailsActivity;
import bdi.ryarenga.ProfilActivity;
import bdi.ryarenga.R;
import bdi.ryarenga.adapters.MessengerAdapter;
import bdi.ryarenga.database.DataBaseManager;
import bdi.ryarenga.database.MessengerReaderDbHelper;
import bdi.ryarenga.model.Messenger;

/**
 * The Messages tab: one row per conversation in the local store, newest first.
 */
public class MessageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MessengerAdapter adapter;
    private DataBaseManager dataBaseManager;

    public MessageFragment() {
        // Required empty public constructor
    }

    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        dataBaseManager = new DataBaseManager(new MessengerReaderDbHelper(getActivity()));
        // false selects list mode, where each row names the other party instead of the sender.
        adapter = new MessengerAdapter(getActivity(), false);
        ListView listView = view.findViewById(R.id.list);
        TextView empty = view.findViewById(R.id.empty);
        empty.setText(R.string.no_messages);
        // The empty view, with the no_messages text, shows whenever the adapter has no rows.
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The receiver extra is the other party and REF is the stored conversation key;
                // MessengerDetailsActivity reads both.
                Messenger messenger = adapter.getItem(position);
                startActivity(new Intent(getActivity(), MessengerDetailsActivity.class)
                        .putExtra("receiver", MessengerAdapter.otherParty(getActivity(), messenger))
                        .putExtra(ProfilActivity.REF, messenger.getRef()));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; load here catches messages stored while the tab
        // was not resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageReceiver, new IntentFilter("new-message"));
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageReceiver);
    }

    /**
     * Clear, then refill, so each reload replaces the rows instead of appending to them.
     */
    private void load() {
        adapter.clear();
        adapter.addAll(dataBaseManager.getMessengers());
    }

    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };
}
