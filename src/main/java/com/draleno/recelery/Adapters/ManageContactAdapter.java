/*
 * Binds invite rows from pantryInfos, loading each picture with Glide. A tap copies that invite's
 * sharedUser_info entry to acceptedUser_info under the current uid, then deletes the original. The
 * row is removed from the local list at once, while the database copy finishes later in an
 * asynchronous callback.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists invite entries by name with a circular profile picture; a tap accepts one.
 */
public class ManageContactAdapter extends RecyclerView.Adapter<ManageContactAdapter.ViewHolder> {

    /**
     * Stored by reference, so accepting an invite also removes it from the caller's list.
     */
    private ArrayList<AccepteUserInfo> pantryInfos;
    private Context context;

    public ManageContactAdapter(ArrayList<AccepteUserInfo> pantryInfos, Context context) {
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

        holder.tvName.setText(pantryInfos.get(position).getName() + "'s Invite");

        if (pantryInfos.get(position).getImage() != null) {
            // Crops to a circle, shows user2 while loading and caches on disk both the source
            // image and the transformed result.
            RequestOptions circlePic = RequestOptions.circleCropTransform();
            Glide.with(context).load(pantryInfos.get(position).getImage()).placeholder(R.drawable.user2).diskCacheStrategy(DiskCacheStrategy.ALL).apply(circlePic).into(holder.imageView);
        } else {
            // A load still pending from an earlier bind of this recycled row would overwrite it.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.user2);
        }

        // A tap accepts the invite: the entry moves as it is to acceptedUser_info, which the shared
        // pantry screens read, and the row leaves the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite is fetched at tap time and captured, since the callback below runs
                // after the row has left the list.
                AccepteUserInfo invite = pantryInfos.get(holder.getAdapterPosition());
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // Invites are keyed by the current uid and then the invite's name, so the name is
                // the child key.
                DatabaseReference shared = FirebaseDatabase.getInstance().getReference("sharedUser_info").child(uid).child(invite.getName());
                shared.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The entry is copied verbatim; if the shared entry is already gone, the
                        // snapshot is null and setValue(null) deletes any accepted entry at that
                        // key.
                        FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(uid).child(invite.getName()).setValue(snapshot.getValue());
                        // The source is removed only inside the callback, after the copy has been
                        // issued.
                        shared.removeValue();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
                // Removed by object, so the index is not needed; the whole list is redrawn
                // afterwards.
                pantryInfos.remove(invite);
                notifyDataSetChanged();
            }
        });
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
}
