/*
 * Shows one selectable card per subscription product and highlights the card last tapped. The
 * map's keys are copied into a list once, in the map's iteration order, and that list fixes row
 * order and count. Each card shows the product's price text and its key. A tap stores the row as
 * the selection, redraws every row, and reports the product to the listener.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductSubscriptionAdapter extends RecyclerView.Adapter<ProductSubscriptionAdapter.ViewHolder> {
    private Context context;
    /**
     * Index of the selected row; -1 means nothing is selected, so every card starts with the
     * border style.
     */
    int pos= -1;

    public interface OnItemClick {
        void onItemClickListner(SkuDetails skuDetails, String name, int p);
    }
    public Map<String, SkuDetails> myMap;
    List<String> mlist;
    OnItemClick onItemClick;
    public ProductSubscriptionAdapter(Map<String, SkuDetails> map, Context context, OnItemClick onItemClick) {
        this.myMap = map;
        this.context = context;
        this.onItemClick = onItemClick;
        // Snapshot of the keys taken here; keys added to the map later never get a row.
        this.mlist = new ArrayList<>(myMap.keySet());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_product_subscription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProductPrice;
        public LinearLayout llProductItem;

        public ViewHolder(View v) {
            super(v);
            tvProductPrice = v.findViewById(R.id.tv_product_price);
            llProductItem = v.findViewById(R.id.ll_product_item);
        }

        void bind(final int position) {
            // Every bind restyles the row in both branches, so recycled views never keep the
            // selected look from another row.
            if (pos == position)
            {
                llProductItem.setBackground(context.getDrawable(R.drawable.subscription_card_back));
                tvProductPrice.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
            {
                llProductItem.setBackground(context.getDrawable(R.drawable.subscription_card_border));
                tvProductPrice.setTextColor(context.getResources().getColor(R.color.black));
            }
            if (myMap.get(mlist.get(position)) != null) {
                // Label is price text, a slash, then the key; a price text of "$4.99" with key
                // "monthly" reads "$4.99 / monthly". A key whose value is null keeps the text the
                // view already had.
                tvProductPrice.setText(myMap.get(mlist.get(position)).priceText + " / " + mlist.get(position));
            }
            llProductItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pos = position;
                    // Redraws all rows rather than just two, because the previously selected index
                    // is not kept separately and its card has to lose the highlight.
                    notifyDataSetChanged();
                    // Passes the product details (null if the map holds null for the key), the key
                    // and the row index.
                    onItemClick.onItemClickListner(myMap.get(mlist.get(position)), mlist.get(position), position);


                }
            });
        }
    }
}
