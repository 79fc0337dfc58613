/*
 * Builds the marketplace as a vertical list of categories, where each row holds a horizontal
 * RecyclerView of that category's items shown by DashAdapter. The category order comes from the
 * map's key iteration order, captured once in mList. The coordinates lat and lang are passed
 * unchanged to every DashAdapter.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketPlaceMainAdapter extends RecyclerView.Adapter<MarketPlaceMainAdapter.MyViewHolder> {
    Context context;
    Map<String, List<FoodItemPantry>> mMap;
    List<String> mList;
    double lat, lang;

    public MarketPlaceMainAdapter(Context context, Map<String, List<FoodItemPantry>> mMap, double lat, double lang) {
        this.context = context;
        this.mMap = mMap;
        this.lat = lat;
        this.lang = lang;
        // Keys are copied once, so categories added to or removed from the map later are not
        // reflected, while each category's items are read from the map at bind time.
        mList = new ArrayList<>(mMap.keySet());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_marketplace_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvCategoryName;
        RecyclerView recyclerView;
        DashAdapter dashAdapter;
        List<FoodItemPantry> foodItemPantryList;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCategoryName = itemView.findViewById(R.id.tv_category_name);
            recyclerView = itemView.findViewById(R.id.rv_cat_marketplace);
        }

        void bind(int position) {
            tvCategoryName.setText(mList.get(position));
            // A fresh copy of the category's items, so the inner adapter does not share the map's
            // list.
            foodItemPantryList = new ArrayList<>();
            foodItemPantryList.addAll(mMap.get(mList.get(position)));
            // The layout manager is recreated on every bind, even when a recycled row already has
            // one.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            notifyAdapter();
        }

        void notifyAdapter(){
            // A new DashAdapter on every bind, so a recycled row carries nothing over from the
            // category it showed before.
            dashAdapter = new DashAdapter(context, foodItemPantryList, lat, lang);
            recyclerView.setAdapter(dashAdapter);
        }
    }
}
