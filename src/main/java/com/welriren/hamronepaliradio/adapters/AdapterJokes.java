/*
 * Shows a list of jokes in a RecyclerView, places a native ad inside rows at fixed slots, and
 * filters the list by title. The full list is kept in filterList and the shown list in arrayList;
 * both are the same list at first, and binding, counting and ad-slot decisions read arrayList.
 * getItemViewType marks positions from NATIVE_AD_INDEX_JOKES at steps of NATIVE_AD_INTERVAL_JOKES
 * as ad rows, which use a layout holding both the joke and an ad template. Each row gets a
 * randomly picked picture and passes taps, with the row position, to the registered listener.
 */
package com.welriren.hamronepaliradio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.adsManager.NativeTemplateStyle;
import com.welriren.hamronepaliradio.adsManager.TemplateView;
import com.welriren.hamronepaliradio.models.ItemJokes;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdapterJokes extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private OnItemClickListener mOnItemOverflowClickListener;
    /**
     * List currently shown and replaced by publishResults, so positions handed to the listener
     * refer to it, not to filterList.
     */
    private List<ItemJokes> arrayList;
    /**
     * Full list; the filter always searches this one.
     */
    private final List<ItemJokes> filterList;
    private final Context context;
    private final int VIEW_ITEM = 0, VIEW_ADS = 1;
    /**
     * A picture is picked from these at random on every bind, so a row's picture can change
     * whenever it is rebound.
     */
    int[] photos = new int[]{R.drawable.jokes, R.drawable.jokes1, R.drawable.jokes2, R.drawable.jokes3, R.drawable.jokes4};

    /**
     * Both fields point at the same list until a filter runs.
     */
    public AdapterJokes(Context context, ArrayList<ItemJokes> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.filterList = arrayList;
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemOverflowClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jokes, parent, false);

            vh = new ItemViewHolder(v);
        } else if (viewType == VIEW_ADS) {
            // Ad rows use a layout with the joke fields and the ad template, so the joke at this
            // position is still shown.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jokes_with_ads, parent, false);

            vh = new AdsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jokes, parent, false);
            vh = new ItemViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            final ItemJokes itemJokes = arrayList.get(position);

            Random rand = new Random();
            // nextInt(photos.length) returns 0 up to length minus 1, here 0 to 4 for five
            // pictures, so the index always stays in range.
            int rnd = rand.nextInt(photos.length);
            holder.img.setImageResource(photos[rnd]);

            holder.msg_txt.setText(itemJokes.getJokes());
            holder.jokes_title.setText(itemJokes.getJokes_title());

            // The listener gets only the view and the position; if no listener is set, the tap
            // does nothing.
            holder.rl_home.setOnClickListener(view -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, position);
                }
            });

        } else {
            final AdsViewHolder holder = (AdsViewHolder) viewHolder;
            final ItemJokes itemJokes = arrayList.get(position);

            // Starts an ad request only when position is an ad slot, and each rebind of the row
            // starts another request.
            for (int i = Constant.NATIVE_AD_INDEX_JOKES; i < arrayList.size(); i += Constant.NATIVE_AD_INTERVAL_JOKES) {
                if (position == i) {
                    holder.bindAdMobNativeAdView();
                }
            }

            Random rand = new Random();
            int rnd = rand.nextInt(photos.length);
            holder.img.setImageResource(photos[rnd]);

            holder.msg_txt.setText(itemJokes.getJokes());
            holder.jokes_title.setText(itemJokes.getJokes_title());

            holder.rl_home.setOnClickListener(view -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // every 25th row carries a native ad
        if (arrayList.get(position) != null) {
            // Ad slots are counted up to the current list size, so after filtering different rows
            // may carry ads. For example, with 12 rows, an index of 5 and an interval of 10, only
            // position 5 would qualify. A null entry is never an ad row.
            for (int i = Constant.NATIVE_AD_INDEX_JOKES; i < arrayList.size(); i += Constant.NATIVE_AD_INTERVAL_JOKES) {
                if (position == i) {
                    return VIEW_ADS;
                }
            }
        }
        return VIEW_ITEM;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Only publishResults, on the main thread, swaps the adapter's list.
                List<ItemJokes> results;
                // An empty query returns filterList itself. Otherwise jokes whose title contains
                // the query, ignoring case, are kept in order; for example the query ab matches a
                // title such as Crab Tales.
                if (charString.isEmpty()) {
                    results = filterList;
                } else {
                    ArrayList<ItemJokes> filteredList = new ArrayList<>();
                    for (ItemJokes data : filterList) {
                        if (data.getJokes_title().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(data);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and calling notifyDataSetChanged rebinds all rows, so pictures
                // are picked again and ad slots are recomputed.
                arrayList = (ArrayList<ItemJokes>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a row slot rather than a joke, and it refers to a
        // different joke after filtering.
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Views of a plain joke row; the ripple layout is the tap target.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final MaterialRippleLayout rl_home;
        private final TextView msg_txt;
        private final TextView jokes_title;
        private final ImageView img;

        private ItemViewHolder(View v) {
            super(v);
            rl_home = v.findViewById(R.id.ripple_Jokes);
            msg_txt = v.findViewById(R.id.jokes_txt);
            jokes_title = v.findViewById(R.id.jokes_title);
            img = v.findViewById(R.id.imgJokes);
        }
    }

    /**
     * Inner rather than static so that bindAdMobNativeAdView can use the adapter's context; it
     * looks up primary and secondary along with the joke views and the template.
     */
    class AdsViewHolder extends RecyclerView.ViewHolder {
        private final MaterialRippleLayout rl_home;
        private final TextView msg_txt;
        private final TextView jokes_title;
        private final ImageView img;
        TextView primary, secondary;
        TemplateView template;

        public AdsViewHolder(View v) {
            super(v);
            rl_home = v.findViewById(R.id.ripple_Jokes);
            msg_txt = v.findViewById(R.id.jokes_txt);
            jokes_title = v.findViewById(R.id.jokes_title);
            img = v.findViewById(R.id.imgJokes);
            primary = v.findViewById(R.id.primary);
            secondary = v.findViewById(R.id.secondary);
            template = v.findViewById(R.id.adapter_template);
        }

        private void bindAdMobNativeAdView() {
            // context must be an Activity for this cast; the consent status is updated before the
            // request is built.
            GDPR.updateConsentStatus((Activity) context);

            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.recycler_native))
                    .forNativeAd(nativeAd -> {
                        // On success the template gets a white background and the ad and is shown;
                        // unlike the category adapter's ad row, there is no separate card to
                        // reveal.
                        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.white));
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();

                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);

                        template.setVisibility(View.VISIBLE);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure only the template is hidden, leaving the joke content
                            // visible.
                            template.setVisibility(View.GONE);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();

            // One template shows one ad, so one is requested; more would replace it unreleased.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }
}
