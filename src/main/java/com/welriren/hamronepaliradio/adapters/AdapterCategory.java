/*
 * Binds a list of ItemCategory into grid cells inflated from lsv_item_category. The name goes into
 * a text view, and Picasso loads the image from Constant.URL_UPLOAD plus the category's image
 * name. The adapter holds the caller's list, not a copy, so the caller must notify it after
 * changing that list. Taps are passed to one optional listener with the category and its position.
 */
package com.welriren.hamronepaliradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.models.ItemCategory;
import com.welriren.hamronepaliradio.utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter for the category tab: one cell per category with its image and name.
 */
public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {
    private final Context context;
    private final ArrayList<ItemCategory> items;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int position);
    }

    public AdapterCategory(Context context, ArrayList<ItemCategory> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ItemCategory category = items.get(position);

        holder.category_name.setText(category.getCategory_name());

        // The flag drawable shows until the image arrives, so a recycled cell does not keep
        // showing its previous category's picture while loading.
        Picasso.with(context)
                .load(Constant.URL_UPLOAD + category.getCategory_image())
                .placeholder(R.drawable.nepal_flag)
                .into(holder.category_image);

        // The listener field is read at tap time, so a listener set after binding still gets taps;
        // the position is the one captured when the cell was bound.
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, category, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView category_name;
        private final ImageView category_image;

        private ViewHolder(View v) {
            super(v);
            category_name = v.findViewById(R.id.category_name);
            category_image = v.findViewById(R.id.category_image);
        }
    }
}
