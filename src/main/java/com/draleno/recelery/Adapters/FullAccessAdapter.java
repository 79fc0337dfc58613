package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

/**
 * Adapter over users who shared a pantry; every row is bound, but only entries whose read_write is
 * "1" show as a named pantry.
 */
public class FullAccessAdapter extends RecyclerView.Adapter<FullAccessAdapter.ViewHolder> {

    // list of users whose pantries are shown by this adapter
    public ArrayList<AccepteUserInfo> pantryInfos;
    public static String selectedId;
    public static String read_write;
    private Context context;

    // constructor for this adapter
    public FullAccessAdapter(ArrayList<AccepteUserInfo> pantryInfos, Context context) {
        this.pantryInfos = pantryInfos;
        this.context = context;
    }

    @NonNull
    @Override
    public FullAccessAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a view from the item_invite_list.xml layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_list, parent, false);
        return new FullAccessAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FullAccessAdapter.ViewHolder holder, int position) {
        // A null read_write throws here; any value other than "1" hides the row.
        if(pantryInfos.get(position).getRead_write().equals("1")) {
            holder.llSharedP.setVisibility(View.VISIBLE);
            holder.tvName.setText(pantryInfos.get(position).getName() + "'s Pantry");
            holder.imageView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // The row is hidden; a recycled holder is shown again when bound to a full-access entry.
            holder.llSharedP.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return pantryInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvText;
        public ImageView imageView;
        public LinearLayout llSharedP;

        // constructor for holding references to the views in this adapter
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // find the TextView and ImageView in the item_invite_list.xml layout
            tvName = itemView.findViewById(R.id.tv_name);
            llSharedP = itemView.findViewById(R.id.ll_shared_p);
            imageView = itemView.findViewById(R.id.image);

        }
    }

    /**
     * The position must be valid for pantryInfos, or remove throws before the adapter is notified.
     */
    public void removeItem(int adapterPosition) {
        pantryInfos.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }
}
