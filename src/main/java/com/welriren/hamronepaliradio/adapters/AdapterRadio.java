/*
 * Binds a list of radio stations into a RecyclerView in which some positions use a row layout that
 * also holds a native AdMob ad. getItemViewType marks a position as an ad row when it equals
 * NATIVE_AD_INDEX plus a whole number of NATIVE_AD_INTERVAL steps and is below the list size.
 * onCreateViewHolder picks the layout from that type, and onBindViewHolder fills the station
 * fields in both kinds of row but requests an ad only in ad rows. The filter searches the full
 * list kept in filterList and swaps itemList for the matches, so every position given to listeners
 * or to MainActivity.clickPlay indexes the list currently shown.
 */
package com.welriren.hamronepaliradio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.adsManager.NativeTemplateStyle;
import com.welriren.hamronepaliradio.adsManager.TemplateView;
import com.welriren.hamronepaliradio.models.ItemRadio;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AdapterRadio extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 0;
    private final int VIEW_ADS = 1;
    private final Context context;

    /**
     * The list currently displayed; publishResults replaces it with each filter result.
     */
    private List<ItemRadio> itemList;
    /**
     * The full list given at construction; every search runs against it, so filtering never loses
     * entries.
     */
    private final List<ItemRadio> filterList;

    /**
     * May stay null, so both click handlers check it before calling.
     */
    private OnItemClickListener optionClick;

    public AdapterRadio(Context context, ArrayList<ItemRadio> itemList) {
        // Both fields start as the same list object, so the full list is shown until a filter
        // runs.
        this.filterList = itemList;
        this.context = context;
        this.itemList = itemList;
    }

    public void setOnItemOverflowClickListener(OnItemClickListener onItemClickListener) {
        this.optionClick = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
            viewHolder = new ItemViewHolder(v);
        } else if (viewType == VIEW_ADS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_native_ad, parent, false);
            viewHolder = new AdsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
            viewHolder = new ItemViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ItemRadio radio = itemList.get(position);
            itemViewHolder.textView_radio.setText(radio.getRadio_name());

            // A value containing "Online" gets " Radio" appended, and any other value is treated
            // as a frequency, so "98.6" is shown as "98.6 MHz".
            String freq = radio.getRadio_frq();
            if (freq.contains("Online")) {
                itemViewHolder.textView_freq.setText(freq + " Radio");
            } else {
                itemViewHolder.textView_freq.setText(freq + " MHz");
            }

            itemViewHolder.textView_adr.setText(radio.getRadio_adr() + ", " + radio.getCategory_name());

            // Rounds the logo corners by 4dp without making it oval; a new transformation is built
            // on every bind.
            final Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(4f)
                    .oval(false)
                    .build();

            // The image URL is the upload base from Constant followed by the station's stored
            // image name, and the flag placeholder shows until it loads.
            String img_path = Constant.URL_UPLOAD + radio.getRadio_image();
            Picasso.with(context)
                    .load(img_path)
                    .placeholder(R.drawable.nepal_flag)
                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                    .centerCrop()
                    .transform(transformation)
                    .into(itemViewHolder.imageView);

            itemViewHolder.imageView_fav.setOnClickListener(v -> {
                if (optionClick != null) {
                    // The position is the one captured at bind time, an index into the list shown
                    // then.
                    optionClick.onItemClick(v, radio, position);
                }
            });

            itemViewHolder.rl_home.setOnClickListener(v -> {
                // Clearing before addAll makes Constant.item_radio an exact copy of the shown
                // list, in the same order, so the position passed to clickPlay picks the tapped
                // station. The context must be a MainActivity, or the cast throws
                // ClassCastException.
                Constant.item_radio.clear();
                Constant.item_radio.addAll(itemList);
                ((MainActivity) context).clickPlay(position, true);
            });

        } else {
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;

            final ItemRadio radio = itemList.get(position);
            // Repeats the test from getItemViewType, so an ad is requested on every bind of this
            // row. For example, with an index of 5 and an interval of 10, positions 5, 15, 25 and
            // so on load ads.
            for (int j = Constant.NATIVE_AD_INDEX; j < itemList.size(); j = j + Constant.NATIVE_AD_INTERVAL) {
                if (position == j) {
                    adsViewHolder.bindAdMobNativeAdView();
                }
            }

            // Ad rows still show their own station, so placing an ad hides no entry of the list.
            adsViewHolder.textView_radio.setText(radio.getRadio_name());

            String freq = radio.getRadio_frq();
            if (freq.contains("Online")) {
                adsViewHolder.textView_freq.setText(freq + " Radio");
            } else {
                adsViewHolder.textView_freq.setText(freq + " MHz");
            }

            adsViewHolder.textView_adr.setText(radio.getRadio_adr() + ", " + radio.getCategory_name());

            final Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(4f)
                    .oval(false)
                    .build();

            String img_path = Constant.URL_UPLOAD + radio.getRadio_image();
            Picasso.with(context)
                    .load(img_path)
                    .placeholder(R.drawable.nepal_flag)
                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                    .centerCrop()
                    .transform(transformation)
                    .into(adsViewHolder.imageView);

            adsViewHolder.imageView_fav.setOnClickListener(v -> {
                if (optionClick != null) {
                    optionClick.onItemClick(v, radio, position);
                }
            });


            adsViewHolder.rl_home.setOnClickListener(v -> {
                Constant.item_radio.clear();
                Constant.item_radio.addAll(itemList);
                ((MainActivity) context).clickPlay(position, true);
            });

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding only sets their contents.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final MaterialRippleLayout rl_home;
        private final TextView textView_radio, textView_freq, textView_adr;
        private final ImageButton imageView_fav;
        private final ImageView imageView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            rl_home = itemView.findViewById(R.id.ripple);
            textView_radio = itemView.findViewById(R.id.row_label);
            textView_freq = itemView.findViewById(R.id.row_frq);
            textView_adr = itemView.findViewById(R.id.row_adr);
            imageView = itemView.findViewById(R.id.row_logo);
            imageView_fav = itemView.findViewById(R.id.overflow);

        }
    }

    /**
     * Not static, because bindAdMobNativeAdView uses the adapter's context.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {
        private final MaterialRippleLayout rl_home;
        private final TextView textView_radio, textView_freq, textView_adr;
        private final ImageButton imageView_fav;
        private final ImageView imageView;
        CardView lyt_native_ad;
        MediaView admob_media_view;
        TextView primary,secondary;
        TemplateView template;

        private AdsViewHolder(View itemView) {
            super(itemView);
            rl_home = itemView.findViewById(R.id.ripple);
            textView_radio = itemView.findViewById(R.id.row_label);
            textView_freq = itemView.findViewById(R.id.row_frq);
            textView_adr = itemView.findViewById(R.id.row_adr);
            imageView = itemView.findViewById(R.id.row_logo);
            imageView_fav = itemView.findViewById(R.id.overflow);

            lyt_native_ad = itemView.findViewById(R.id.lyt_native_ad);
            admob_media_view = itemView.findViewById(R.id.media_view);

            primary = itemView.findViewById(R.id.primary);
            secondary = itemView.findViewById(R.id.secondary);
            template = itemView.findViewById(R.id.adapter_template);
        }

        /**
         * Builds a loader for the ad unit named by the recycler_native string. On success it gives
         * the template a white background and the ad and makes the container and template visible.
         * On failure it hides both, leaving just the station info. The context must be an Activity
         * for the consent call's cast.
         */
        private void bindAdMobNativeAdView() {
            GDPR.updateConsentStatus((Activity) context);

            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.recycler_native));
            builder.forNativeAd(unifiedNativeAd -> {
                ColorDrawable background = new ColorDrawable(ContextCompat.getColor(context, R.color.white));
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(background).build();
                template.setStyles(styles);
                template.setNativeAd(unifiedNativeAd);
                lyt_native_ad.setVisibility(View.VISIBLE);
                template.setVisibility(View.VISIBLE);
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    lyt_native_ad.setVisibility(View.GONE);
                    template.setVisibility(View.GONE);
                }
            });

            AdLoader adLoader = builder.withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            // One template shows one ad, so one is requested; more would replace it unreleased.
            adLoader.loadAd(new AdRequest.Builder().build());

        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped view, its station and its position in the list shown at bind time.
         */
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    // Every 25th position (from 25 on) is shown as a native ad row
    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as a plain row.
        if (itemList.get(position) != null) {
            // Walks the ad positions from NATIVE_AD_INDEX in NATIVE_AD_INTERVAL steps until the
            // list size and returns VIEW_ADS on a match, so each call costs time that grows with
            // the list size.
            for (int j = Constant.NATIVE_AD_INDEX; j < itemList.size(); j = j + Constant.NATIVE_AD_INTERVAL) {
                if (position == j) {
                    return VIEW_ADS;
                }
            }
            return VIEW_ITEM;
        } else {
            return VIEW_ITEM;

        }
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Only publishResults, on the main thread, swaps the adapter's list.
                List<ItemRadio> results;
                // An empty query returns the original list object itself, so clearing the search
                // shows every station again.
                if (charString.isEmpty()) {
                    results = filterList;
                } else {
                    List<ItemRadio> filteredList = new ArrayList<>();
                    for (ItemRadio item : filterList) {
                        // Case-insensitive substring test on name, category and address; the query
                        // "fm" matches a station named "Radio FM".
                        if (item.getRadio_name().toLowerCase().contains(charString.toLowerCase()) ||
                                (item.getCategory_name().toLowerCase().contains(charString.toLowerCase()))
                                || (item.getRadio_adr().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(item);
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
                // The cast holds because both branches yield an ArrayList: the constructor's list
                // or filteredList. Every row is rebound because positions shift.
                itemList = (ArrayList<ItemRadio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so a station's id changes when a filter moves it.
        return position;
    }
}
