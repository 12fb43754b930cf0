/*
 * Loads one category's stations from the server with Volley and parses the JSON array with Gson
 * into a list shared with AdapterCategoryDetail. While loading it shows a shimmer; afterwards it
 * shows the list, an empty view when nothing comes back, or a failure view when there is no
 * network or the request fails. refreshData is the one way in for loading: first open, both retry
 * buttons and swipe to refresh all call it. Each row's overflow opens a popup to favourite, record
 * or share the station. The toolbar search filters the adapter, and the record and timer items go
 * to MainActivity, which the fragment assumes is its host because it casts the activity
 * throughout.
 */
package com.welriren.hamronepaliradio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.ActivityRecord;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.adapters.AdapterCategoryDetail;
import com.welriren.hamronepaliradio.models.ItemRadio;
import com.welriren.hamronepaliradio.utils.AppController;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.DatabaseHandler;
import com.welriren.hamronepaliradio.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stations of one category, opened from FragmentCategory with the arguments category_id and
 * category_name. The toolbar shows a back arrow and the category name while it is open.
 */
public class FragmentCategoryDetail extends Fragment {

    private Activity activity;
    RecyclerView recyclerView;
    /**
     * Owned here and handed to the adapter by reference; fetchData refills it in place, so the
     * adapter sees new items once notified.
     */
    private ArrayList<ItemRadio> radioList;
    private AdapterCategoryDetail mAdapter;
    RequestQueue queue;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout lyt_content;
    ShimmerFrameLayout lyt_shimmer;
    Tools tools;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    String category_id, category_name;
    private DatabaseHandler databaseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        activity = getActivity();
        queue = AppController.getInstance().getRequestQueue();
        tools = new Tools(activity);
        databaseHandler = new DatabaseHandler(activity);

        // category_id is put into the request URL in fetchData; category_name is used only for the
        // toolbar title.
        category_id = getArguments().getString("category_id");
        category_name = getArguments().getString("category_name");
        ((MainActivity) activity).topBackEvent(true, category_name);

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // a layout pass of itself.
        recyclerView.setHasFixedSize(true);
        radioList = new ArrayList<>();
        mAdapter = new AdapterCategoryDetail(activity, radioList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemOverflowClickListener(this::showPopup);

        // Runs each time the view is created, so returning to this fragment fetches the list
        // again.
        refreshData();
        btn_empty_retry.setOnClickListener(v -> refreshData());
        btn_failed_retry.setOnClickListener(v -> refreshData());
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        return view;
    }

    /**
     * Both result views are hidden first so a retry clears the last outcome; without network it
     * ends the shimmer at once and shows the failure view without sending a request.
     */
    private void refreshData() {
        lyt_empty.setVisibility(View.GONE);
        lyt_failed.setVisibility(View.GONE);
        showRefresh(true);
        if (tools.isNetworkAvailable()) {
            fetchData();
        } else {
            showRefresh(false);
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    private void fetchData() {
        // The id sits between the base URL and the key constant, e.g. id "7" gives
        // URL_RADIO_BY_CATEGORY + "7" + SECURITY_KEY.
        String url = Constant.URL_RADIO_BY_CATEGORY + category_id + Constant.SECURITY_KEY;
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        StringRequest request = new StringRequest(url, s -> {
            try {
                // The response must be an object with the array under Constant.JSON_ARRAY_NAME;
                // malformed text or a missing key throws JSONException before the list is cleared,
                // so the old rows stay and the empty view is shown.
                JSONArray jsonArray = new JSONObject(s).getJSONArray(Constant.JSON_ARRAY_NAME);
                // The anonymous TypeToken keeps List<ItemRadio> at run time, so Gson creates
                // ItemRadio objects and fills their fields by JSON key name.
                List<ItemRadio> items = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ItemRadio>>() {
                }.getType());
                radioList.clear();
                radioList.addAll(items);
                mAdapter.notifyDataSetChanged();
                // An empty array leaves the list cleared and shows the empty view; any rows hide
                // it.
                lyt_empty.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                lyt_empty.setVisibility(View.VISIBLE);
            }
            // Reached after both the success and the parse-failure paths, so the shimmer ends
            // either way.
            showRefresh(false);
        }, error -> {
            // Any Volley error, such as a timeout, an error status or a lost connection, shows the
            // failure view; the list keeps what it had.
            showRefresh(false);
            lyt_failed.setVisibility(View.VISIBLE);
        });
        queue.add(request);
    }

    /**
     * The same row popup as the Radio tab: favourite add or remove, record and share. The
     * favourite title is chosen from the database when the popup opens.
     */
    private void showPopup(View v, ItemRadio obj, int position) {
        // Any stored row under this radio_id counts as a favourite. The value is read once, so the
        // menu title and the action both follow the state at the time the popup opened.
        boolean isFavorite = databaseHandler.getFavRow(obj.getRadio_id()).size() > 0;
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_context_favorite)
                .setTitle(isFavorite ? R.string.option_unset_favorite : R.string.option_set_favorite);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_context_favorite:
                    if (isFavorite) {
                        databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                        StyleableToast.makeText(activity, getString(R.string.favorite_removed), R.style.unfabToast).show();
                    } else {
                        databaseHandler.AddtoFavorite(obj);
                        StyleableToast.makeText(activity, getString(R.string.favorite_added), R.style.favToast).show();
                    }
                    // Refreshes the player's star for the current station.
                    if (Constant.item_radio.size() > 0) {
                        ((MainActivity) activity).changeFav(Constant.item_radio.get(Constant.position));
                    }
                    return true;
                case R.id.menu_context_record:
                    // Constant.isRecording is the shared flag; when it is clear, a new
                    // MainActivity.recordEvent listener is created and its onClick is run directly
                    // with a null view.
                    if (Constant.isRecording) {
                        Toast.makeText(activity, "Radio is already recording. Please stop first.", Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) activity).new recordEvent().onClick(null);
                    }
                    return true;
                case R.id.menu_context_share:
                    // Html.fromHtml turns markup and entities in the station name and the share
                    // text into plain text before they are joined with blank lines and the store
                    // link built from the package name.
                    String title = Html.fromHtml(obj.getRadio_name()).toString();
                    String content = Html.fromHtml(getString(R.string.share_content)).toString();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + content + "\n\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Both submit and each text change run the adapter's filter; returning false leaves
            // the default handling of the query to SearchView.
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Record opens the recordings list and timer is handed to MainActivity; returning false in
        // every case lets the item still be handled elsewhere.
        if (item.getItemId() == R.id.action_rec) {
            startActivity(new Intent(activity, ActivityRecord.class));
        } else if (item.getItemId() == R.id.action_timer) {
            ((MainActivity) activity).handleTimer();
        }
        return false;
    }

    /**
     * Shimmer and content are never shown together: loading hides the list and runs the shimmer,
     * and finishing reverses this and stops the swipe spinner.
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

    /**
     * showRefresh(false) stops the shimmer animation before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        // Leaving the category (back arrow or back key pops this fragment) gives the drawer icon
        // and the app title back.
        showRefresh(false);
        ((MainActivity) activity).topBackEvent(false, "");
        super.onDestroyView();
    }
}
