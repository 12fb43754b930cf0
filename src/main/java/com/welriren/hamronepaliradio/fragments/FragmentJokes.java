/*
 * Shows a scrollable list of jokes read from a bundled JSON asset, in shuffled order, and opens a
 * detail screen when a joke with a non-empty title is tapped. onCreate caches the host activity,
 * and onCreateView then uses it to build helpers and the list before calling loadJson. Both
 * loaders write into the shared arrayList_jokes, which onItemClick indexes by adapter position. A
 * second loader fetches jokes over the network with Volley into the same list, showing a shimmer
 * placeholder until a response or error arrives. The options menu adds a search box, a recording
 * screen and a timer handled by the host activity.
 */
package com.welriren.hamronepaliradio.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.ActivityJokesVies;
import com.welriren.hamronepaliradio.activities.ActivityRecord;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.adapters.AdapterJokes;
import com.welriren.hamronepaliradio.models.ItemJokes;
import com.welriren.hamronepaliradio.utils.AppController;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.welriren.hamronepaliradio.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJokes extends Fragment implements AdapterJokes.OnItemClickListener {
    private AdapterJokes adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onCreate, so it is non-null before onCreateView, the loaders and the menu callbacks
     * use it as the Context.
     */
    Activity activity;
    /**
     * Holds the items the adapter displays, so an adapter position is a direct index into this
     * list.
     */
    ArrayList<ItemJokes> arrayList_jokes;
    private Tools tools;
    ShimmerFrameLayout lyt_shimmer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView builds Tools and the layout manager from it.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jokes, container, false);
        setHasOptionsMenu(true);
        this.tools = new Tools(this.activity);
        // A new list is made each time the view is created, so jokes from an earlier view are not
        // added again.
        this.arrayList_jokes = new ArrayList<>();
        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        this.recyclerView = view.findViewById(R.id.recJokes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);

        // The list is filled synchronously from the asset, so it is ready before the view is
        // returned.
        loadJson();
        GDPR.updateConsentStatus(this.activity);


        return view;
    }

    private void loadJson() {
        try {
            JSONObject jsonObject = new JSONObject(readJSON());
            // Expects a top-level object whose "allJokes" array holds objects with Title, Content
            // and LikedBy strings; getString throws JSONException if any key is missing, and the
            // catch below then ends the load early.
            JSONArray jsonArray = jsonObject.getJSONArray("allJokes");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jokeObject = jsonArray.getJSONObject(i);
                String jokes_title = jokeObject.getString("Title");
                String jokes = jokeObject.getString("Content");
                String liked_by = jokeObject.getString("LikedBy");
                // LikedBy goes into the first constructor slot, the one fetchMessage fills with
                // jokes_id.
                ItemJokes item = new ItemJokes(liked_by, jokes_title, jokes);
                this.arrayList_jokes.add(item);
                this.adapter = new AdapterJokes(this.activity, this.arrayList_jokes);
                // Shuffling the shared list in place changes the order the adapter shows, so
                // positions in onItemClick match the shuffled order.
                Collections.shuffle(this.arrayList_jokes);
                this.recyclerView.setAdapter(this.adapter);
                this.adapter.setOnItemOverflowClickListener(this);
                // Switches the shimmer off and makes the RecyclerView visible.
                shimmerOnOff(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readJSON() {
        try {
            InputStream is = this.activity.getAssets().open("jokes.json");
            // The buffer is sized from available() and the whole file is read in one call, then
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null when the asset cannot be opened or read.
            return null;
        }
    }

    /**
     * Shows a toast and makes no request when Tools reports no network.
     */
    private void fetchMessage() {
        if (this.tools.isNetworkAvailable()) {
            shimmerOnOff(true);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    Constant.URL_JOKES + Constant.SECURITY_KEY,
                    response -> {
                        shimmerOnOff(false);
                        try {
                            // This source is a top-level array whose objects carry jokes_id,
                            // jokes_title and jokes.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String jokes_id = jsonObject.getString("jokes_id");
                                String jokes_title = jsonObject.getString("jokes_title");
                                String jokes = jsonObject.getString("jokes");
                                ItemJokes item = new ItemJokes(jokes_id, jokes_title, jokes);
                                // Items are appended to whatever the list already holds, such as
                                // jokes from loadJson.
                                this.arrayList_jokes.add(item);
                            }
                            this.adapter = new AdapterJokes(this.activity, this.arrayList_jokes);
                            // Reversing after the loop flips the whole list: for fetched jokes A,
                            // B, C the shown order becomes C, B, A.
                            Collections.reverse(this.arrayList_jokes);
                            this.recyclerView.setAdapter(this.adapter);
                            this.adapter.setOnItemOverflowClickListener(this);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    },
                    error -> shimmerOnOff(false));
            // The app's one request queue, so no new worker threads are left behind per load.
            AppController.getInstance().getRequestQueue().add(stringRequest);
            return;
        }
        Toast.makeText(this.activity, R.string.sorry_no_network, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles between the placeholder and the list so exactly one of them is visible at a time.
     */
    private void shimmerOnOff(boolean show) {
        if (show) {
            lyt_shimmer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            lyt_shimmer.startShimmer();
            return;
        }
        lyt_shimmer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        lyt_shimmer.stopShimmer();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) this.activity.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the search box to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.activity.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_rec) {
            startActivity(new Intent(activity, ActivityRecord.class));
        } else if (menuItem.getItemId() == R.id.action_timer) {
            ((MainActivity) this.activity).handleTimer();
        }
        // Returns false even after handling an item, so other menu handlers still receive the
        // event.
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A joke with an empty title opens nothing.
        if (arrayList_jokes.get(position).getJokes_title().length() != 0) {
            Intent intent = new Intent(activity, ActivityJokesVies.class);
            // Putting ItemJokes in an Intent extra requires it to be Serializable or Parcelable.
            intent.putExtra("MyJokes", arrayList_jokes.get(position));
            startActivity(intent);
        }
    }
}
