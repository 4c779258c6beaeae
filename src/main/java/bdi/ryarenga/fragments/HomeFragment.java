package bdi.ryarenga.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bdi.ryarenga.NewActivity;
import bdi.ryarenga.R;
import bdi.ryarenga.adapters.MyCycler;
import bdi.ryarenga.adapters.Parser;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentIHomeListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentIHomeListener mListener;
    private ConnectivityManager connectivityManager;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    private static final int NATIVE_EXPRESS_AD_HEIGHT_HOME = 100;
    private static final long JOUR = 1000 * 3600 * 24;
    private RecyclerView recyclerView;
    private MyCycler myCycler;
    private View view_nothing;
    private ArrayList<Object> list = new ArrayList<>();
    private View oldFocusedLayout;
    private View currentFocusedLayout;
    private int POSITION;
    private LinearLayoutManager linearLayoutManager;
    private View addingpage;
    private View progressBar;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private RequestQueue requestQueue;
    /**
     * Paging guards. Both are cleared while a next-page request is in flight and set again after its
     * response or failure, so scrolling fires at most one page request at a time.
     */
    private boolean loading = true;
    private boolean add_page = true;
    private String dataObject;

    private int visibleItemCount;
    private int totalItemcount;
    private int pastVisiblesItems;
    private int page = 1;
    /**
     * Stride for ad slots. An ad view sits at every 8th list position (8, 16, 24, ...).
     */
    public static final int ITEMS_PER_AD = 8;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        VolleySingleton volley = VolleySingleton.getInstance();
        requestQueue = volley.getRequestQueue();
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Utils.isConnected(connectivityManager)) {
            // The first page is requested once per fragment creation, before the view exists.
            // onCreateView does not request it again.
            posts(false);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
        }
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_home);
        view_nothing = view.findViewById(R.id.view_nothing);
        addingpage = view.findViewById(R.id.addingPage);
        recyclerView.setLayoutManager(linearLayoutManager);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewActivity.class));
            }
        });
        mySwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        progressBar = view.findViewById(R.id.progressBar);
        // When offline, onCreate sent no request, so the spinner is hidden right away.
        if (!Utils.isConnected(connectivityManager)) {
            progressBar.setVisibility(View.GONE);
        }
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads from page 1 and replaces the list.
                        posts(false);
                    }
                }
        );
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemcount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Fires when the last laid-out row reaches the end of the adapter. For
                    // example, first visible 4 plus 6 visible is at least 10 items.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemcount) {
                        Log.e("======page scroll==", page + " ");
                        if (add_page) {
                            posts(true);
                        }
                    }
                }
            }

        });
        return view;
    }

    /**
     * Does nothing when no listener is attached. Otherwise it records the position and data before
     * forwarding them.
     */
    public void onHomeInteraction(String data, int position) {
        if (mListener != null) {
            POSITION = position;
            dataObject = data;
            mListener.onFragmentHomeInteraction(data, position);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentIHomeListener, and attaching to anything else
        // throws.
        if (context instanceof OnFragmentIHomeListener) {
            mListener = (OnFragmentIHomeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentIHomeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentIHomeListener {
        void onFragmentHomeInteraction(String data, int position);
    }

    /**
     * When refresh is true, the next page is appended. When false, the page resets to 1 and the
     * list is replaced on success. Here refresh means "load more".
     */
    public void posts(final boolean refresh) {
        if (refresh) {
            page++;
            add_page = false;
            loading = false;
            addingpage.setVisibility(View.VISIBLE);
        } else {
            page = 1;
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Utils.HOST + Utils.ALL + "?username=" + Utils.user(getActivity()) + "&page=" + page,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null) {
                            if (!refresh) {
                                // Old items are cleared only once a response arrives, so a failed
                                // reload keeps the current list.
                                list.clear();
                            }
                            progressBar.setVisibility(View.GONE);
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    list.add(Parser.parseRyarenga(jsonObject));
                                } catch (Exception e) {
                                    // A malformed item is skipped, and the rest of the page is
                                    // still added.
                                    e.printStackTrace();
                                }
                            }
                            if (list.size() < 1) {
                                view_nothing.setVisibility(View.VISIBLE);
                            } else {
                                view_nothing.setVisibility(View.GONE);
                            }
                            if (!refresh) {
                                // Ads are added only on a full load with at least ITEMS_PER_AD
                                // items. Appended pages get no ad slots.
                                if (list.size() > 7) {
                                    addNativeExpressAds();
                                    setUpAndLoadNativeExpressAds();
                                }
                                // Each full load gets a fresh adapter. Paged loads reuse it and
                                // only notify.
                                myCycler = new MyCycler(getContext(), list);
                                recyclerView.setAdapter(myCycler);
                            } else {
                                myCycler.notifyDataSetChanged();
                            }
                            add_page = true;
                            loading = true;
                            mySwipeRefreshLayout.setRefreshing(false);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                        addingpage.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the progress indicators are reset, and a failed next page is
                        // asked for again at the next scroll to the end.
                        mySwipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        addingpage.setVisibility(View.GONE);
                        if (refresh) {
                            page--;
                            add_page = true;
                            loading = true;
                        }
                    }
                });
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry. With 1f the
        // timeouts double: 10, 20, 40, 80 and 160 s over five attempts.
        int socketTimeout = 10000;//10s
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 4, 1f);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads ads one after another. The next ad, ITEMS_PER_AD further on, starts only after this
     * one loads or fails, and the chain stops once the index passes the end of the list. Throws
     * ClassCastException when the slot does not hold an ad view.
     */
    private void loadNativeExpressAd(final int index) {

        if (index >= list.size()) {
            return;
        }

        Object item = list.get(index);
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final NativeExpressAdView adView = (NativeExpressAdView) item;


        // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }
        });

        // Load the ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Runs after the RecyclerView's next layout pass, so the ad card already has a measured width.
     */
    private void setUpAndLoadNativeExpressAds() {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the width of the ad card view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                for (int i = ITEMS_PER_AD; i <= list.size(); i += ITEMS_PER_AD) {
                    final NativeExpressAdView adView = (NativeExpressAdView) list.get(i);
                    AdSize adSize;
                    final CardView cardView = getActivity().findViewById(R.id.ad_card_view);
                    if (cardView != null) {
                        // The ad width is the card view width without its horizontal padding.
                        final int adWidth = cardView.getWidth() - cardView.getPaddingLeft()
                                - cardView.getPaddingRight();
                        // Pixels are converted to dp by dividing by density. For example, 1050 px
                        // at density 3.0 gives 350 dp. The height is NATIVE_EXPRESS_AD_HEIGHT_HOME
                        // dp.
                        adSize = new AdSize((int) (adWidth / scale), NATIVE_EXPRESS_AD_HEIGHT_HOME);

                    } else {
                        // No card view laid out yet: fall back to a fixed width.
                        adSize = new AdSize(310, NATIVE_EXPRESS_AD_HEIGHT_HOME);
                    }

                    // Set the adSize (and adUnitId) on the NativeExpressAdView.
                    if (adView.getAdSize() == null) {
                        // A NativeExpressAdView accepts its size and ad unit id only once, hence
                        // the null checks around both.
                        adView.setAdSize(adSize);
                    }
                    if (adView.getAdUnitId() == null) {
                        adView.setAdUnitId(getResources().getString(R.string.native_ad_id_home));

                    }
                }

                // Finally, load the first Native Express ad.
                loadNativeExpressAd(ITEMS_PER_AD);
            }
        });
    }

    // Add a Native Express ad to the items list.
    private void addNativeExpressAds() {

        // Each insert shifts later items, so ads land at 8, 16 and so on. With 17 posts, one ad
        // goes in at 8 (size 18) and another at 16 (size 19), and 24 exceeds the size. Because the
        // bound is <=, an ad can be appended at the very end.
        for (int i = ITEMS_PER_AD; i <= list.size(); i += ITEMS_PER_AD) {
            final NativeExpressAdView adView =
                    new NativeExpressAdView(getActivity());
            list.add(i, adView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages, once: the registrations of an earlier
        // resume are dropped first. They stay while paused, so a post or delete from another
        // screen still reloads the feed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("new-post"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("DELETED"));

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null)
                if (Utils.isConnected(connectivityManager)) {
                    // refresh list
                    posts(false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }


        }
    };
    /**
     * Removes the item at the broadcast position from the list and rebuilds the adapter.
     */
    private BroadcastReceiver deletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                int pos = intent.getIntExtra("POSITION", -1);
                // Removes only when the position is inside the list, then rebuilds the adapter
                // instead of notifying it.
                if (pos < list.size()) {
                    list.remove(pos);
                    myCycler = new MyCycler(getContext(), list);
                    recyclerView.setAdapter(myCycler);
                }
            }
        }
    };
}
