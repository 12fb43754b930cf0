/*
 * Shows a two-column grid of radio categories fetched over Volley as a JSON array, with a shimmer
 * placeholder while loading and empty or offline panels that have retry buttons. onCreateView
 * wires the views and calls refreshData. Swipe-to-refresh and both retry buttons call refreshData
 * too: it clears the list, shows the shimmer and, after a delay, either fetches or shows the
 * offline panel. A non-empty response fills the shared list and installs the tap handler. Each tap
 * opens a detail fragment in place of the parent fragment and advances an interstitial-ad counter.
 */
package com.welriren.hamronepaliradio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.ActivityRecord;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.adapters.AdapterCategory;
import com.welriren.hamronepaliradio.models.ItemCategory;
import com.welriren.hamronepaliradio.utils.AppController;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.welriren.hamronepaliradio.utils.ItemOffsetDecoration;
import com.welriren.hamronepaliradio.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FragmentCategory extends Fragment {

    private Activity activity;
    RecyclerView recyclerView;
    private List<ItemCategory> categoryList;
    private AdapterCategory mAdapter;
    RequestQueue queue;
    SwipeRefreshLayout swipeRefreshLayout = null;
    RelativeLayout lyt_content;
    private InterstitialAd interstitialAd;
    /**
     * Counts category taps between interstitials; it starts at 1 and returns to 1 after each ad is
     * shown.
     */
    int counter = 1;
    ShimmerFrameLayout lyt_shimmer;
    Tools tools;
    View lyt_empty, lyt_failed;
    RelativeLayout lyt_parent;
    Button btn_empty_retry, btn_failed_retry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        setHasOptionsMenu(true);

        activity = getActivity();
        queue = AppController.getInstance().getRequestQueue();

        lyt_parent = view.findViewById(R.id.lyt_parent);
        tools = new Tools(activity);
        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        loadInterstitialAd();

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);

        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);

        categoryList = new ArrayList<ItemCategory>();
        // The adapter receives this same list instance, so the later clear, addAll and
        // notifyDataSetChanged calls update the grid; the cast holds because the list was just
        // created as an ArrayList.
        mAdapter = new AdapterCategory(activity, (ArrayList<ItemCategory>) categoryList);

        recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
        recyclerView.setHasFixedSize(true);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mAdapter);

        // Runs on every view creation, so each time this view is rebuilt the categories are
        // fetched again.
        refreshData();
        onRetry();
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

        return view;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    /**
     * The list is cleared at once without notifying the adapter, while showRefresh(true) hides the
     * grid. The connectivity check waits for DELAY_REFRESH_MEDIUM; without a network the shimmer
     * stops, the offline panel shows, and the list stays empty.
     */
    private void refreshData() {
        categoryList.clear();
        showRefresh(true);
        new Handler().postDelayed(() -> {

            if (tools.isNetworkAvailable()) {
                fetchData();
                // The offline panel is hidden as soon as the request is queued, before any
                // response arrives.
                lyt_failed.setVisibility(View.GONE);
                } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }

                }, Constant.DELAY_REFRESH_MEDIUM);
    }

    private void fetchData() {

     // The security key is appended directly to the category endpoint as a plain suffix.
     String category_list_url = Constant.URL_CATEGORY_RADIO + Constant.SECURITY_KEY;
        JsonArrayRequest category_request = new JsonArrayRequest(
                category_list_url, (JSONArray response) -> {
            if (response == null) {
                lyt_empty.setVisibility(View.VISIBLE);
                return;
            } else {
                // Gson maps the whole array into ItemCategory objects through the TypeToken's
                // generic list type.
                List<ItemCategory> items = new Gson().fromJson(response.toString(), new TypeToken<List<ItemCategory>>() {
                }.getType());

                // An empty array shows the empty panel and leaves the list as refreshData cleared
                // it.
                if (items.size() == 0) {
                    lyt_empty.setVisibility(View.VISIBLE);
                } else {
                    // Clearing before addAll replaces the contents, so two overlapping refreshes
                    // cannot leave duplicate entries.
                    categoryList.clear();
                    categoryList.addAll(items);
                    mAdapter.notifyDataSetChanged();
                    lyt_empty.setVisibility(View.GONE);
                    // The tap handler is installed only after a non-empty load.
                    onClick();
                }
            }

            // stop animating Shimmer and hide the layout
            showRefresh(false);

        }, error -> {
            // Every Volley failure, such as a timeout, an HTTP error or a parse error, shows the
            // empty panel. The offline panel is used only when connectivity is missing at refresh
            // time.
            lyt_empty.setVisibility(View.VISIBLE);
            showRefresh(false);

        });

        queue.add(category_request);
    }

    public void onClick() {
        // Each tap schedules navigation 250 ms later and calls showInterstitialAd right away, so a
        // shown ad and the fragment transaction overlap.
        mAdapter.setOnItemClickListener((view, obj, position) -> {
            new Handler().postDelayed(() -> {
                try {
                    // The transaction runs in the parent fragment's manager. The parent is hidden
                    // rather than removed, and the back-stack entry is named after the category,
                    // so popping it brings the grid back. With no parent fragment the null access
                    // is caught and printed, and no navigation happens.
                    FragmentManager fragmentManager = getParentFragment().getFragmentManager();
                    FragmentCategoryDetail detailFragment = new FragmentCategoryDetail();
                    detailFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                    detailFragment.setExitTransition(new Slide(Gravity.TOP));
                    Bundle args = new Bundle();
                    // These are the argument keys the detail fragment receives.
                    args.putString("category_id", obj.getCid());
                    args.putString("category_name", obj.getCategory_name());
                    detailFragment.setArguments(args);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.hide(getParentFragment());
                    fragmentTransaction.add(R.id.fragment_container, detailFragment, obj.getCategory_name());
                    fragmentTransaction.addToBackStack(obj.getCategory_name());
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250);

            showInterstitialAd();

        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rec) {
            startActivity(new Intent(activity, ActivityRecord.class));
        } else if (item.getItemId() == R.id.action_timer) {
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException.
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.handleTimer();
        }
        // Returns false for every item, including the two handled above.
        return false;
    }

    private void loadInterstitialAd(){
        // The SDK is initialized with the app id before the first ad is requested with the
        // GDPR-aware request.
        MobileAds.initialize(activity, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(GDPR.getAdRequest(activity));
        // The same ad object is reloaded after each close, so a later tap can find a loaded ad
        // again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load ads for the next use
                interstitialAd.loadAd(GDPR.getAdRequest(activity));
            }
        });
    }

    private void showInterstitialAd(){
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Only taps made while an ad is loaded move the counter. For example, counter 1
            // becomes 2 on the first such tap and 3 on the second, and the third shows the ad and
            // resets to 1. Taps made while no ad is loaded leave the counter unchanged.
            if (counter == 3) {
                interstitialAd.show(); // Show ads after the third category
                counter = 1; // Reset counter
            } else {
                counter = counter + 1; // Otherwise, increment counter
            }
        }
    }

    /**
     * Switches between the loading state (spinner on, content hidden, shimmer animating) and the
     * content state (spinner off, content shown, shimmer stopped).
     */
    private void showRefresh(boolean show) {
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroy() {
       // Stops the spinner and shimmer so no animation keeps running once the fragment is
       // destroyed.
       showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }
}
