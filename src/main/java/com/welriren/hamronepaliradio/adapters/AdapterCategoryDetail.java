/*
 * Shows a list of radio stations in a RecyclerView, places a native ad inside certain rows, and
 * filters the list by a text query. The adapter keeps a full list and a filtered list. Both start
 * as the same list, and every bind, row count, view-type decision and play tap reads the filtered
 * one. getItemViewType marks rows from NATIVE_AD_INDEX at steps of NATIVE_AD_INTERVAL as ad rows;
 * onCreateViewHolder inflates the ad layout for them, and onBindViewHolder fills the station
 * fields in both kinds of row while ad rows also request an ad. Tapping a row copies the filtered
 * list into the shared Constant.item_radio and asks MainActivity to play that position, while
 * tapping the overflow button hands the station to the registered listener.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategoryDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered station list; the filter always searches this one, so widening a query can
     * bring back rows that a narrower query removed.
     */
    private final List<ItemRadio> productList;
    private final Context context;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; VIEW_HEAD
     * marks an ad row, not a header.
     */
    private final int VIEW_ITEM = 0, VIEW_HEAD = 1;
    /**
     * List currently shown and replaced by publishResults; positions given to holders, to the
     * listener and to clickPlay all index into this list.
     */
    private List<ItemRadio> productListFiltered;
    /**
     * Receives overflow-button taps; it may stay null, and then those taps do nothing.
     */
    private OnItemClickListener mOnItemOverflowClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio radio, int position);
    }

    /**
     * Both lists start as the same reference, so until a filter runs the adapter shows every
     * station in the order given.
     */
    public AdapterCategoryDetail(Context context, List<ItemRadio> productList) {
        this.context = context;
        this.productList = productList;
        this.productListFiltered = productList;
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemOverflowClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);

            vh = new ItemViewHolder(v);
        } else if (viewType == VIEW_HEAD) {
            // Ad rows use a layout that holds both the station fields and the ad card, so the
            // station at this position is still shown rather than displaced.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_native_ad, parent, false);
            vh = new AdsViewHolder(v);
        } else {
            // Any other view type falls back to the plain station row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
            vh = new ItemViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // position indexes the filtered list, which is the size getItemCount reports.
            final ItemRadio radio = productListFiltered.get(position);

            holder.textView_radio.setText(radio.getRadio_name());

            String freq = radio.getRadio_frq();
            // Frequencies containing Online get a Radio suffix and all others get MHz; for example
            // 98.1 becomes 98.1 MHz, while Online becomes Online Radio.
            if (freq.contains("Online")) {
                holder.textView_freq.setText(freq + " Radio");
            } else {
                holder.textView_freq.setText(freq + " MHz");
            }
            holder.textView_adr.setText(radio.getRadio_adr() + ", " + radio.getCategory_name());

            // Rounds the logo to 4 dp corners without making it oval.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(4)
                    .oval(false)
                    .build();

            // Loads the logo from the upload base URL plus the station's image name and shows the
            // flag drawable until it arrives; centerCrop relies on the preceding resize, here to
            // the square row-image dimension.
            Picasso.with(context)
                    .load(Constant.URL_UPLOAD + radio.getRadio_image())
                    .placeholder(R.drawable.nepal_flag)
                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                    .centerCrop()
                    .transform(transformation)
                    .into(holder.imageView);

            // Passes the tapped view, the station and its filtered position to the listener.
            holder.imageView_fav.setOnClickListener(view -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, radio, position);
                }
            });

            holder.rl_home.setOnClickListener(view -> {
                // Refilling the shared playback list with exactly the filtered rows keeps position
                // pointing at the same station inside clickPlay; context must be a MainActivity
                // for the cast to succeed.
                Constant.item_radio.clear();
                Constant.item_radio.addAll(productListFiltered);

                ((MainActivity) context).clickPlay(position, true);
            });
        } else {
            final AdsViewHolder holder = (AdsViewHolder) viewHolder;
            final ItemRadio radio = productListFiltered.get(position);

            // Requests an ad only when position is an ad slot, and each bind of an ad row starts a
            // new request. If NATIVE_AD_INDEX were 3 and NATIVE_AD_INTERVAL 10, with 25 rows the
            // loop would match positions 3, 13 and 23.
            for (int i = Constant.NATIVE_AD_INDEX; i < productListFiltered.size(); i += Constant.NATIVE_AD_INTERVAL) {
                if (position == i) {
                    holder.bindAdMobNativeAdView();
                }
            }

            // Ad rows still show the station at this position, filled the same way as plain rows.
            holder.textView_radio.setText(radio.getRadio_name());

            String freq = radio.getRadio_frq();
            if (freq.contains("Online")) {
                holder.textView_freq.setText(freq + " Radio");
            } else {
                holder.textView_freq.setText(freq + " MHz");
            }
            holder.textView_adr.setText(radio.getRadio_adr() + ", " + radio.getCategory_name());

            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(4)
                    .oval(false)
                    .build();

            Picasso.with(context)
                    .load(Constant.URL_UPLOAD + radio.getRadio_image())
                    .placeholder(R.drawable.nepal_flag)
                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                    .centerCrop()
                    .transform(transformation)
                    .into(holder.imageView);

            holder.imageView_fav.setOnClickListener(view -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, radio, position);
                }
            });

            holder.rl_home.setOnClickListener(view -> {
                Constant.item_radio.clear();
                Constant.item_radio.addAll(productListFiltered);

                ((MainActivity) context).clickPlay(position, true);
            });
        }
    }

    @Override
    public int getItemCount() {
        return productListFiltered.size();
    }

    @Override
    public int getItemViewType(int position) {
        // every 25th row carries a native ad
        if (productListFiltered.get(position) != null) {
            // Ad slots are counted only up to the current list size, so filtering can move or
            // remove ad rows; a null entry is never made an ad row.
            for (int i = Constant.NATIVE_AD_INDEX; i < productListFiltered.size(); i += Constant.NATIVE_AD_INTERVAL) {
                if (position == i) {
                    return VIEW_HEAD;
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
                List<ItemRadio> results;
                // An empty query yields the full list itself, not a copy. Otherwise a station is
                // kept, in original order, when the query appears case-insensitively in its name,
                // category or address.
                if (charString.isEmpty()) {
                    results = productList;
                } else {
                    List<ItemRadio> filteredList = new ArrayList<>();
                    for (ItemRadio row : productList) {
                        // The three tests are joined with or, so a station matching several fields
                        // is still added only once.
                        if (row.getRadio_name().toLowerCase().contains(charString.toLowerCase())
                                || row.getCategory_name().toLowerCase().contains(charString.toLowerCase())
                                || row.getRadio_adr().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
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
                // Swapping the reference and calling notifyDataSetChanged rebinds every row, so
                // view types and ad slots are recomputed for the new size.
                productListFiltered = (ArrayList<ItemRadio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the views of a plain station row; it is static because it needs nothing from the
     * adapter.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rl_home;
        private final TextView textView_radio;
        private final TextView textView_freq;
        private final TextView textView_adr;
        private final ImageView imageView;
        private final ImageButton imageView_fav;
        MaterialRippleLayout ripple;

        private ItemViewHolder(View v) {
            super(v);
            rl_home = v.findViewById(R.id.relativeLayout);
            textView_radio = v.findViewById(R.id.row_label);
            textView_freq = v.findViewById(R.id.row_frq);
            textView_adr = v.findViewById(R.id.row_adr);
            imageView = v.findViewById(R.id.row_logo);
            imageView_fav = v.findViewById(R.id.overflow);
            ripple = v.findViewById(R.id.ripple);
        }
    }

    /**
     * Non-static so that bindAdMobNativeAdView can reach the adapter's context; it holds the same
     * station views as ItemViewHolder plus the ad card and template.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rl_home;
        private final TextView textView_radio;
        private final TextView textView_freq;
        private final TextView textView_adr;
        private final ImageView imageView;
        private final ImageButton imageView_fav;
        MaterialRippleLayout ripple;
        CardView lyt_native_ad;
        TemplateView template;

        private AdsViewHolder(View v) {
            super(v);
            rl_home = v.findViewById(R.id.relativeLayout);
            textView_radio = v.findViewById(R.id.row_label);
            textView_freq = v.findViewById(R.id.row_frq);
            textView_adr = v.findViewById(R.id.row_adr);
            imageView = v.findViewById(R.id.row_logo);
            imageView_fav = v.findViewById(R.id.overflow);
            ripple = v.findViewById(R.id.ripple);
            lyt_native_ad = v.findViewById(R.id.lyt_native_ad);
            template = v.findViewById(R.id.adapter_template);
        }

        private void bindAdMobNativeAdView() {
            // context must be an Activity for this cast; the consent status is updated before the
            // ad request is built.
            GDPR.updateConsentStatus((Activity) context);

            // The ad unit id comes from the recycler_native string resource.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.recycler_native))
                    .forNativeAd(nativeAd -> {
                        // On success the template gets a white main background and the ad, and
                        // then both the card and the template are made visible.
                        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.white));
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();

                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);

                        lyt_native_ad.setVisibility(View.VISIBLE);
                        template.setVisibility(View.VISIBLE);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure both the card and the template are hidden, so the row
                            // shows only the station.
                            lyt_native_ad.setVisibility(View.GONE);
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
