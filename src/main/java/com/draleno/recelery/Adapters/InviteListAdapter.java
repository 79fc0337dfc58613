/*
 * Lists pantries shared with the current user, keeps visible only entries whose read_write is "0",
 * and opens MyPantryShowFragment on a tap. Before the fragment swap, the tap stores the entry's
 * owner id and read_write in public static fields, so the latest selection outlives this adapter.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Fragments.MyPantryShowFragment;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class InviteListAdapter extends RecyclerView.Adapter<InviteListAdapter.ViewHolder> {

    /**
     * Public and stored by reference; removeItem removes from the caller's list.
     */
    public ArrayList<AccepteUserInfo> pantryInfos; 
    private Context context;
    /**
     * Static, so they hold the last selection from any instance of this adapter.
     */
    public static String selectedId , read_write;
    public InviteListAdapter(ArrayList<AccepteUserInfo> pantryInfos, Context context) {
        this.pantryInfos = pantryInfos;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_invite_list, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Entries other than "0" are collapsed but still counted by getItemCount, so they keep
        // their positions.
        if (!pantryInfos.get(position).getRead_write().equals("0")){
            // The row is hidden; a recycled holder is shown again when bound to a read-only entry.
            holder.llSharedP.setVisibility(View.GONE);
        }else {
            holder.llSharedP.setVisibility(View.VISIBLE);
            // The name gets the suffix "'s Pantry", e.g. "Sam" shows as "Sam's Pantry".
            holder.tvName.setText(pantryInfos.get(position).getName() + "'s Pantry");
            // This list shows no picture.
            holder.imageView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The statics are set before the fragment is created, so it reads the new
                    // selection. The row's position is read at tap time, since a removal shifts
                    // later rows without binding them again.
                    selectedId = pantryInfos.get(holder.getAdapterPosition()).getOwnerId();
                    read_write = pantryInfos.get(holder.getAdapterPosition()).getRead_write();
                    Fragment myPantryShowFragment = new MyPantryShowFragment();

                    // Replace the frame layout's fragment with the selected pantry
                    FragmentManager fragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, myPantryShowFragment);
                    fragmentTransaction.commit();
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return pantryInfos.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvText;
        public TextView tvName;
        public LinearLayout llSharedP;
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            llSharedP = itemView.findViewById(R.id.ll_shared_p);
            imageView = itemView.findViewById(R.id.image);
        }
    }


    /**
     * Removes by index and notifies a single removal, so the rows after it shift up by one without
     * being bound again.
     */
    public void removeItem(int swipePos) {
        pantryInfos.remove(swipePos);
        notifyItemRemoved(swipePos);
    }
}
