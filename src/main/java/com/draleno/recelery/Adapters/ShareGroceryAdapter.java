/*
 * Titles each row with the owner's name and, on a tap, stores that owner's id in the static
 * selectedId before swapping a new GroceryListShowFragment into frame_layout. Being static,
 * selectedId keeps the last choice after this screen is gone.
 */
package com.draleno.recelery.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Fragments.GroceryListShowFragment;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

/**
 * Lists the owners whose grocery lists the user may keep and opens the one that is tapped.
 */
public class ShareGroceryAdapter extends RecyclerView.Adapter<ShareGroceryAdapter.ViewHolder> {

    /**
     * Built by the caller and never changed here, so the positions captured at bind time stay
     * valid.
     */
    private ArrayList<AccepteUserInfo> owners;
    /**
     * The chosen owner's id, read by GroceryListShowFragment, GroceryListShowAdapter and
     * GroceryListAdd2Fragment.
     */
    public static String selectedId;

    public ShareGroceryAdapter(ArrayList<AccepteUserInfo> owners) {
        this.owners = owners;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_grocery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // An owner whose name is "Home" is shown as "Home's Grocery List".
        holder.tvName.setText(owners.get(position).getName() + "'s Grocery List");
        // view.getContext() must be the hosting AppCompatActivity for the cast to hold; the
        // transaction is not added to the back stack.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the fragment is created, so it reads the new selection.
                selectedId = owners.get(position).getOwnerId();
                ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, new GroceryListShowFragment())
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return owners.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
